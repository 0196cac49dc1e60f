#!/bin/sh
# Stand-in for the user's PKCS#11 token: a SoftHSM2 token that holds a signing key with its
# certificate, and an expired encryption key whose certificate the expiry check leaves out.
# Made once, in the folder of $SOFTHSM2_CONF (default target/softhsm); PIN $TOKEN_PIN (1234).
set -e
SOFTHSM2_CONF=${SOFTHSM2_CONF:-$PWD/target/softhsm/softhsm2.conf}
export SOFTHSM2_CONF
dir=$(dirname "$SOFTHSM2_CONF")
pin=${TOKEN_PIN:-1234}
[ -f "$dir/pkcs11.cfg" ] && exit 0
mkdir -p "$dir/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\n' "$dir" > "$SOFTHSM2_CONF"
softhsm2-util --init-token --free --label websigner --pin "$pin" --so-pin "$pin" > /dev/null
printf 'name = SoftHSM\nlibrary = %s\n' "${PKCS11_MODULE:-/usr/lib/softhsm/libsofthsm2.so}" > "$dir/pkcs11.cfg.new"
genkey() {
	keytool -genkeypair -keystore NONE -storetype PKCS11 -addprovider SunPKCS11 -providerArg "$dir/pkcs11.cfg.new" \
		-storepass "$pin" -keyalg RSA -keysize 2048 "$@"
}
genkey -alias signer -dname "CN=Test Signer, O=Ralremex Test CA, C=IN" -validity 3650 \
	-ext KeyUsage=digitalSignature,nonRepudiation
genkey -alias expired -dname "CN=Old Encryption, O=Old Issuer, C=IN" -startdate -2y -validity 30 \
	-ext KeyUsage=keyEncipherment
mv "$dir/pkcs11.cfg.new" "$dir/pkcs11.cfg"
