/*
 * Stand-in for TotallPerifericos.dll, the scale's driver: the port named by the first argument
 * is a file whose first line is the weight, as a serial scale would send it.
 */
#include <stdio.h>
#include <string.h>

static char peso[256];

int LePeso(const char *porta, const char *string2, int int1, char **string3)
{
	FILE *f = fopen(porta, "r");
	if (f == NULL)
		return -1;
	if (fgets(peso, sizeof peso, f) == NULL)
		peso[0] = '\0';
	fclose(f);
	peso[strcspn(peso, "\r\n")] = '\0';
	*string3 = peso;
	return 0;
}
