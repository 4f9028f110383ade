#!/bin/sh
# Builds the stand-in libvprotocal.so (vprotocal.c) with gcc into BUILD/native (maven generate-test-resources);
# the tests load it through java.library.path. Arguments: build folder, JDK home.
set -e
cd "$(dirname "$0")"
out=$1/native
jdk=$2
mkdir -p "$out"
if ! command -v gcc >/dev/null 2>&1; then
	echo "stubs/native: no gcc, libvprotocal.so not built (video compression will fail)" >&2
	exit 0
fi
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" vprotocal.c -o "$out/libvprotocal.so"
