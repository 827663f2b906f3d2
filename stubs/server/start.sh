#!/usr/bin/env bash
# Starts the stand-in radio service server (see RadioServer.java) in the foreground, on 127.0.0.1
# ports 80, 443 and 4321 (run as root). Makes its certificate for the host names in stubs/hosts when
# missing (the tests trust target/radio-server/trust.p12), compiles it and runs it.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/radio-server
mkdir -p "$out/classes"
if [ ! -f "$out/server.p12" ] || [ ! -f "$out/trust.p12" ]; then
  rm -f "$out/server.p12" "$out/trust.p12" "$out/server.crt"
  san=$(awk '!/^#/ && NF > 1 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' stubs/hosts)
  keytool -genkeypair -alias radio -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=radio service stand-in" \
    -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias radio -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
  keytool -importcert -noprompt -alias radio -file "$out/server.crt" -keystore "$out/trust.p12" -storetype PKCS12 \
    -storepass changeit
fi
javac -d "$out/classes" stubs/server/*.java
exec java -cp "$out/classes" RadioServer stubs/radio-data.json "$out/server.p12" changeit
