/*
 * Stand-in for TtSegur.dll, the vendor's security DLL, which cannot be had on Linux.
 * MD5_String and MD5_Arquivo compute the real MD5 with OpenSSL's libcrypto. The other functions
 * are the vendor's own formats: each returns its name and its arguments joined by ';'.
 */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <openssl/evp.h>

static char retorno[4096];
static char nomeDevolvido[4096];

static char *junta(const char *formato, ...)
{
	va_list args;
	va_start(args, formato);
	vsnprintf(retorno, sizeof retorno, formato, args);
	va_end(args);
	return retorno;
}

static char *hex(const unsigned char *digest, unsigned int n)
{
	unsigned int i;
	for (i = 0; i < n; i++)
		sprintf(retorno + 2 * i, "%02x", digest[i]);
	return retorno;
}

int Conecta(void)
{
	return 1;
}

char *AssinaturaArquivo(int codUsuario, const char *arquivoEntrada, const char *data, const char *horario, char **nomeArquivo)
{
	junta("AssinaturaArquivo;%d;%s;%s;%s;%s", codUsuario, arquivoEntrada, data, horario, *nomeArquivo);
	snprintf(nomeDevolvido, sizeof nomeDevolvido, "%s.ass", arquivoEntrada);
	*nomeArquivo = nomeDevolvido;
	return retorno;
}

char *AssinaturaTexto(int codUsuario, const char *texto, const char *data, const char *horario, int codTransacao)
{
	return junta("AssinaturaTexto;%d;%s;%s;%s;%d", codUsuario, texto, data, horario, codTransacao);
}

char *ConfereAssinaturaArquivo(const char *arquivoEntrada, const char *data, const char *horario)
{
	return junta("ConfereAssinaturaArquivo;%s;%s;%s", arquivoEntrada, data, horario);
}

char *ConfereAssinaturaTexto(const char *assinatura, const char *data, const char *horario)
{
	return junta("ConfereAssinaturaTexto;%s;%s;%s", assinatura, data, horario);
}

char *ConfereRegistroEAD(const char *documento, const char *data)
{
	return junta("ConfereRegistroEAD;%s;%s", documento, data);
}

char *CriptografaArquivo(const char *arquivoEntrada, const char *arquivoSaida)
{
	return junta("CriptografaArquivo;%s;%s", arquivoEntrada, arquivoSaida);
}

char *CriptografaTextoTotall(const char *textoEntrada)
{
	return junta("CriptografaTextoTotall;%s", textoEntrada);
}

char *DescriptografaArquivo(int codUsuario, const char *arquivoEntrada, const char *arquivoSaida, const char *data)
{
	return junta("DescriptografaArquivo;%d;%s;%s;%s", codUsuario, arquivoEntrada, arquivoSaida, data);
}

char *DescriptografaTextoTotall(int codUsuario, const char *textoEntrada, const char *data)
{
	return junta("DescriptografaTextoTotall;%d;%s;%s", codUsuario, textoEntrada, data);
}

char *MD5_Arquivo(const char *arquivoEntrada)
{
	unsigned char digest[EVP_MAX_MD_SIZE];
	unsigned int n;
	char bloco[4096];
	size_t lidos;
	EVP_MD_CTX *ctx;
	FILE *f = fopen(arquivoEntrada, "rb");
	if (f == NULL)
		return NULL;
	ctx = EVP_MD_CTX_new();
	EVP_DigestInit_ex(ctx, EVP_md5(), NULL);
	while ((lidos = fread(bloco, 1, sizeof bloco, f)) > 0)
		EVP_DigestUpdate(ctx, bloco, lidos);
	fclose(f);
	EVP_DigestFinal_ex(ctx, digest, &n);
	EVP_MD_CTX_free(ctx);
	return hex(digest, n);
}

char *MD5_String(const char *textoEntrada)
{
	unsigned char digest[EVP_MAX_MD_SIZE];
	unsigned int n;
	EVP_Digest(textoEntrada, strlen(textoEntrada), digest, &n, EVP_md5(), NULL);
	return hex(digest, n);
}

char *AdicionaRegistroEAD(int codUsuario, const char *campo1, const char *campo2, const char *campo3, const char *campo4)
{
	return junta("AdicionaRegistroEAD;%d;%s;%s;%s;%s", codUsuario, campo1, campo2, campo3, campo4);
}

char *AssinaTab(const char *input, const char *campo1, int docNum, const char *campo2, const char *campo3, int port)
{
	return junta("AssinaTab;%s;%s;%d;%s;%s;%d", input, campo1, docNum, campo2, campo3, port);
}
