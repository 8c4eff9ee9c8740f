#!/usr/bin/env bash
# build.sh OUT_DIR JAVA_HOME: compiles every stubs/native/lib<name>.c into OUT_DIR/lib<name>.so,
# the stand-ins for the app's native libraries (System.loadLibrary("<name>")).
set -euo pipefail
out=$1; jhome=$2
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
n=0
for c in "$here"/lib*.c; do
  [ -f "$c" ] || continue
  so="$out/$(basename "$c" .c).so"
  if [ ! -f "$so" ] || [ "$c" -nt "$so" ]; then
    gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" -o "$so" "$c" -lpthread
  fi
  n=$((n+1))
done
echo "native stand-ins: $n libraries in $out"
