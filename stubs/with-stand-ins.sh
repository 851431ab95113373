#!/usr/bin/env bash
# Runs a command (README: the test and start commands) with the stand-in for the Firebase Realtime
# Database servers up: installs it, makes its certificate and the JVM's trust store for it in
# target/stand-in (the settings in pom.xml point there), starts it on 127.0.0.1:443 and stops it
# when the command ends.
set -euo pipefail
cd "$(dirname "$0")/.."
tls=target/stand-in
(cd stubs/firebase-server && npm ci --no-audit --no-fund --loglevel=error)
if [ ! -f $tls/trust.p12 ]; then
    mkdir -p $tls
    keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=chatdb.example \
        -ext SAN=dns:chatdb.example,dns:chat-b.example -keystore $tls/key.p12 -storetype PKCS12 -storepass changeit
    keytool -exportcert -alias stand-in -keystore $tls/key.p12 -storepass changeit -file $tls/cert.der
    keytool -importcert -noprompt -alias stand-in -file $tls/cert.der -keystore $tls/trust.p12 \
        -storetype PKCS12 -storepass changeit
fi
node stubs/firebase-server/server.js $tls/key.p12 changeit > $tls/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do
    (: > /dev/tcp/127.0.0.1/443) 2>/dev/null && break
    kill -0 $server 2>/dev/null || { cat $tls/server.log; exit 1; }
    sleep 0.1
done
"$@"
