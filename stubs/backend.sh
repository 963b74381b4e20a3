# Stand-in for the app's API server, which can't be had here: serves the server list in
# servers.json beside this file on 127.0.0.1:8080, the app's default api_base_url.
cd "$(dirname "$0")" && exec python3 -m http.server 8080 --bind 127.0.0.1
