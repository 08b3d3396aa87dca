#!/usr/bin/env bash
# Stops the Parse Server started by start.sh (PostgreSQL keeps running).
cd "$(dirname "$0")"
[ -f parse-server.pid ] && kill "$(cat parse-server.pid)" 2>/dev/null; rm -f parse-server.pid
