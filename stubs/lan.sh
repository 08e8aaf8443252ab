#!/usr/bin/env bash
# Stand-in network for tests and examples: runs CMD inside a private network made here, so that
# nothing the SDK sends (SSDP multicast, the LAN query broadcast, the update host) leaves this
# machine. The SDK side is 10.210.0.1 (namespace sdk-cp); a second host, 10.210.0.2 (namespace
# sdk-dev), is for a stand-in controller started with `ip netns exec sdk-dev ...`.
# Usage: stubs/lan.sh CMD [ARGS...]
set -u
cleanup() {
	for ns in sdk-cp sdk-dev; do
		ip netns pids $ns 2>/dev/null | xargs -r kill 2>/dev/null
	done
	ip netns del sdk-cp 2>/dev/null
	ip netns del sdk-dev 2>/dev/null
	rm -rf /etc/netns/sdk-cp
}
cleanup
trap cleanup EXIT
ip netns add sdk-cp || exit 1
ip netns add sdk-dev || exit 1
ip link add sdk-veth0 type veth peer name sdk-veth1 || exit 1
ip link set sdk-veth0 netns sdk-cp
ip link set sdk-veth1 netns sdk-dev
ip -n sdk-cp addr add 10.210.0.1/24 broadcast 10.210.0.255 dev sdk-veth0
ip -n sdk-dev addr add 10.210.0.2/24 broadcast 10.210.0.255 dev sdk-veth1
for ns in sdk-cp sdk-dev; do
	ip -n $ns link set lo up
done
ip -n sdk-cp link set sdk-veth0 up
ip -n sdk-dev link set sdk-veth1 up
ip -n sdk-cp route add 224.0.0.0/4 dev sdk-veth0
mkdir -p /etc/netns/sdk-cp
printf '127.0.0.1 localhost\n10.210.0.1 %s\n127.0.0.1 updates.example\n' "$(hostname)" > /etc/netns/sdk-cp/hosts
ip netns exec sdk-cp "$@"
