#!/usr/bin/env bash
# Installs what the build, the tests and the start command need besides Java and Maven
# (x86_64 and arm64 alike): Debian's aapt v1 and the API 29 framework resources it links
# against, unzip, gcc for the native stand-ins, mosquitto for the MQTT broker.
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v gcc >/dev/null || need+=(gcc)
[ -x /usr/sbin/mosquitto ] || need+=(mosquitto)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
aapt version
