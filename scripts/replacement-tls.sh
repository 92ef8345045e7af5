#!/bin/bash
# Run by Maven (generate-test-resources) with keytool, the hosts file and the build directory as arguments.
# Makes the certificate of the replacement servers (HostServer), with every host name of stubs/servers/hosts as a
# subject alternative name, in a key store for the servers (replacement-servers.p12) and a trust store that holds
# only that certificate (replacement-trust.p12, the test JVM's javax.net.ssl.trustStore). Password: changeit.
set -euo pipefail
keytool="$1" hosts="$2" target="$3"
keys="$target/replacement-servers.p12" trust="$target/replacement-trust.p12"
[ "$keys" -nt "$hosts" ] && [ "$trust" -nt "$keys" ] && exit 0
names=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
rm -f "$keys" "$trust"
"$keytool" -genkeypair -keystore "$keys" -storetype PKCS12 -storepass changeit -alias replacement -keyalg RSA \
    -keysize 2048 -validity 3650 -dname "CN=Replacement servers" -ext "san=$names"
"$keytool" -exportcert -keystore "$keys" -storepass changeit -alias replacement -file "$target/replacement.cer"
"$keytool" -importcert -noprompt -keystore "$trust" -storetype PKCS12 -storepass changeit -alias replacement \
    -file "$target/replacement.cer"
