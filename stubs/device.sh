#!/bin/sh
# Stand-in for the phone's shell: Main runs /system/bin/sh and writes the ping command into it.
# Run as root: lays /system/bin/sh as a link to this machine's sh and installs Debian's
# iputils-ping when ping is missing.
set -e
mkdir -p /system/bin
ln -sf "$(command -v sh)" /system/bin/sh
if ! command -v ping >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y iputils-ping
fi
