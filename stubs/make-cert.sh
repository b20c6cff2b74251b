#!/bin/bash
# Makes the certificate of the app-store stand-in (https://www.versionsvc.example, stubs.StubServers) with the JDK's
# keytool: target/stubs/server.p12 (its key, read by the server) and target/stubs/truststore.p12 (for the test JVM's
# javax.net.ssl.trustStore). Both PKCS12, password "stubpass". Does nothing when both are there.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
[ -f $out/server.p12 ] && [ -f $out/truststore.p12 ] && exit 0
mkdir -p $out
rm -f $out/server.p12 $out/truststore.p12 $out/versionsvc.cer
keytool -genkeypair -alias versionsvc -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.versionsvc.example" \
  -ext "SAN=dns:www.versionsvc.example" -keystore $out/server.p12 -storetype PKCS12 -storepass stubpass
keytool -exportcert -alias versionsvc -keystore $out/server.p12 -storetype PKCS12 -storepass stubpass -file $out/versionsvc.cer
keytool -importcert -noprompt -alias versionsvc -file $out/versionsvc.cer -keystore $out/truststore.p12 \
  -storetype PKCS12 -storepass stubpass
