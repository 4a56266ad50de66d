/*
 * Stand-in for TotallPerifericos.dll, the scale's driver: the port named by the first argument
 * is a file whose first line is the weight, as a serial scale would send it.
 */
#include <stdio.h>
#include <string.h>

static char linha[256];

int LePeso(const char *porta, const char *string2, int int1, char **peso)
{
	FILE *f = fopen(porta, "r");
	if (f == NULL)
		return -1;
	if (fgets(linha, sizeof linha, f) == NULL)
		linha[0] = '\0';
	fclose(f);
	linha[strcspn(linha, "\r\n")] = '\0';
	*peso = linha;
	return 0;
}
