#!/usr/bin/env bash
# Builds and runs every test. Maven fetches what it needs first; the tests then run offline in a
# network namespace of their own, whose loopback carries multicast (the mDNS test) and the
# operator stand-in server on port 80, so no packet leaves the machine.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=NoTest -Dsurefire.failIfNoSpecifiedTests=false >/dev/null
# surefire's JUnit 4 provider, which surefire itself fetches only when tests run
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2 >/dev/null
exec unshare -n bash -c 'ip link set lo up multicast on && mvn -B -o test'
