#!/bin/sh
# Stand-in for the app's download server (the real one can't be had): serves files/ over HTTP
# on 127.0.0.1 so dl_file (R.string.dl_base_url, http://127.0.0.1:8000/) can fetch
# holiday.csv and ad_status.csv. Usage: sh stubs/file_server/serve.sh [port]
cd "$(dirname "$0")/files" && exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1
