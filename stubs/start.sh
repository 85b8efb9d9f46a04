#!/usr/bin/env bash
# The start: builds the app if needed, then runs MainActivity under Robolectric as a phone would,
# with the stand-ins of stubs/ answering. Steps come from standard input, one a line (README).
# Usage: bash stubs/start.sh [data file] < steps
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -f target/start.stamp ] || [ -n "$(find src stubs build pom.xml -newer target/start.stamp -type f -print -quit)" ]; then
  mvn -B -q test-compile >&2
  touch target/start.stamp
fi
# Robolectric's native graphics, which screenshots need, exist for x86_64 only
graphics=LEGACY; [ "$(uname -m)" = x86_64 ] && graphics=NATIVE
exec java -Xmx3g --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.graphicsMode=$graphics -Drobolectric.usePreinstrumentedJars=false -Drobolectric.conscryptMode=OFF -Djdk.net.hosts.file=stubs/hosts \
  -cp "$(cat target/test.classpath)" stubs.start.Start "$@"
