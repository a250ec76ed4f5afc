-- Local XMPP server for runs and tests (Debian's Prosody as a plain process): `stubs/xmpp/servers start`.
-- Relative paths are taken from the project directory, where the script and the tests run.
daemonize = false
run_as_root = true
pidfile = "target/prosody/prosody.pid"
data_path = "target/prosody"
log = { info = "target/prosody/prosody.log" }
certificates = "."   -- no TLS: an empty certificate folder (this one) keeps the certificate manager quiet

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = {}
http_ports = {}
https_ports = {}
c2s_direct_tls_ports = {}

modules_enabled = { "roster"; "saslauth"; "disco"; "private"; "vcard_legacy"; "pep"; "ping" }
modules_disabled = { "s2s"; "tls"; "posix" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "localhost"

Component "chat.example" "muc"
	muc_room_locking = false
Component "id.inmess" "muc"
	muc_room_locking = false
Component "conf.localhost" "muc"
	muc_room_locking = false
