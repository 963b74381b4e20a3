# Stand-in for the app's API server: serves servers.json on 127.0.0.1:8080 (api_base_url).
cd "$(dirname "$0")" && exec python3 -m http.server 8080 --bind 127.0.0.1
