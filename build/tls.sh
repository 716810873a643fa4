#!/bin/bash
# Makes the self-signed TLS key of the stand-in server, its SANs being every https host in stubs/hosts.
set -e
ks=target/tls.jks
[ -f $ks ] && exit 0
mkdir -p target
san=$(grep -v '^#' stubs/hosts | awk '{print "dns:" $2}' | paste -sd, -)
keytool -genkeypair -keystore $ks -storepass changeit -keypass changeit -alias server -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=localhost -ext "san=$san,dns:localhost,ip:127.0.0.1" >/dev/null
