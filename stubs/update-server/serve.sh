#!/usr/bin/env bash
# Stand-in for the update server, which cannot be had here: a static HTTP server on 127.0.0.1
# (Python's http.server) serving the folder that make-release.sh fills: the version file and
# <programName>.zip. cfg/lgc.properties points com.syrator.updater.server at its default port.
# usage: serve.sh [PORT] [FOLDER]   (defaults: 8765, www/ beside this script)
cd "$(dirname "$0")" || exit 1
exec python3 -m http.server "${1:-8765}" --bind 127.0.0.1 --directory "${2:-www}"
