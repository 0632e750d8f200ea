#!/usr/bin/env bash
# Builds and runs every test. Maven fetches what it needs first; the tests then run offline in a
# network namespace of their own, whose loopback carries multicast (the mDNS test) and the
# operator stand-in server on ports 80 and 443, so no packet leaves the machine.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=NoTest -Dsurefire.failIfNoSpecifiedTests=false >/dev/null
# surefire's JUnit 4 provider, which surefire itself fetches only when tests run
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2 >/dev/null
# The key pair of the operator's https hosts, which the test JVM trusts: made once, not committed
[ -f stubs/reporting.p12 ] || keytool -genkeypair -alias reporting -keyalg RSA -validity 3650 -dname CN=reporting.example \
	-ext SAN=dns:reporting.example,dns:account.hotspot.example,dns:local.hotspot.example -storetype PKCS12 -keystore stubs/reporting.p12 -storepass changeit >/dev/null 2>&1
exec unshare -n bash -c 'ip link set lo up multicast on && mvn -B -o test'
