/*
 * Stand-in for pavc_dlna, the native UPnP library that PavcUpnp loads (outside code that can't be
 * had here). It holds the three natives the app calls: upnp_start, upnp_search and upnp_stop.
 *
 * upnp_search sends an SSDP M-SEARCH to each address in PAVC_DLNA_SEARCH ("host:port" items
 * separated by spaces or commas; by default the UPnP group 239.255.255.250:1900), reads the
 * answers for a short while, fetches each LOCATION's device description over HTTP and reports
 * every camera that answered as "add" (PavcUpnp ignores uuids it already holds), each camera that
 * answered the last search but not this one as "del", then "@searchend". upnp_stop ends
 * PavcUpnp's reader with "@abort".
 *
 * Reports go over the local socket named com.zennolor.avc.cng.lumixremote1, one connection a
 * message; here that is the Unix domain socket file of that name in PAVC_DLNA_SOCKET_DIR
 * (default /tmp), which the host's LocalServerSocket listens on.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <sys/un.h>
#include <time.h>
#include <unistd.h>

#define SOCKET_NAME "com.zennolor.avc.cng.lumixremote1"
#define MAX_DEVICES 16
#define ANSWER_WAIT_MS 600

struct device {
	char devtype[256];
	char name[256];
	char uuid[128];
	char ipaddr[64];
};

static struct device known[MAX_DEVICES];
static int known_count;

static void sleep_ms(int ms) {
	struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
	nanosleep(&ts, NULL);
}

/* Sends one message to PavcUpnp's reader; waits a little for its socket to be there. */
static int report(const char *msg) {
	struct sockaddr_un addr;
	const char *dir = getenv("PAVC_DLNA_SOCKET_DIR");
	int tries, fd;

	memset(&addr, 0, sizeof(addr));
	addr.sun_family = AF_UNIX;
	snprintf(addr.sun_path, sizeof(addr.sun_path), "%s/%s", dir ? dir : "/tmp", SOCKET_NAME);
	for (tries = 0; tries < 40; tries++) {
		fd = socket(AF_UNIX, SOCK_STREAM, 0);
		if (fd < 0) return -1;
		if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) == 0) {
			size_t len = strlen(msg), off = 0;
			while (off < len) {
				ssize_t n = write(fd, msg + off, len - off);
				if (n <= 0) break;
				off += n;
			}
			close(fd);
			return off == len ? 0 : -1;
		}
		close(fd);
		sleep_ms(50);
	}
	return -1;
}

static void report_device(const char *type, const struct device *d) {
	char msg[1024];
	snprintf(msg, sizeof(msg), "@type=%s\n@devtype=%s\n@name=%s\n@uuid=%s\n@ipaddr=%s\n@complete\n",
			type, d->devtype, d->name, d->uuid, d->ipaddr);
	report(msg);
}

/* Copies the text of <tag>...</tag> in xml into out; empty when absent. */
static void xml_value(const char *xml, const char *tag, char *out, size_t size) {
	char open[64], close_tag[64];
	const char *s, *e;
	size_t len;

	out[0] = '\0';
	snprintf(open, sizeof(open), "<%s>", tag);
	snprintf(close_tag, sizeof(close_tag), "</%s>", tag);
	s = strstr(xml, open);
	if (!s) return;
	s += strlen(open);
	e = strstr(s, close_tag);
	if (!e) return;
	len = (size_t) (e - s) < size - 1 ? (size_t) (e - s) : size - 1;
	memcpy(out, s, len);
	out[len] = '\0';
}

/* Splits "http://host[:port]/path" into its parts. */
static int parse_url(const char *url, char *host, size_t hsize, int *port, char *path, size_t psize) {
	const char *h, *p, *c;
	size_t len;

	if (strncmp(url, "http://", 7) != 0) return -1;
	h = url + 7;
	p = strchr(h, '/');
	if (!p) p = h + strlen(h);
	c = memchr(h, ':', p - h);
	len = (size_t) ((c ? c : p) - h);
	if (len == 0 || len >= hsize) return -1;
	memcpy(host, h, len);
	host[len] = '\0';
	*port = c ? atoi(c + 1) : 80;
	snprintf(path, psize, "%s", *p ? p : "/");
	return 0;
}

/* Fetches a device description and fills d from it; 0 on success. */
static int fetch_description(const char *location, struct device *d) {
	char host[64], path[256], req[512], body[8192];
	struct sockaddr_in addr;
	struct timeval tv = { 2, 0 };
	int port, fd, used = 0;
	ssize_t n;

	if (parse_url(location, host, sizeof(host), &port, path, sizeof(path)) != 0) return -1;
	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_port = htons(port);
	if (inet_pton(AF_INET, host, &addr.sin_addr) != 1) return -1;
	fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0) return -1;
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
	if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
		close(fd);
		return -1;
	}
	snprintf(req, sizeof(req), "GET %s HTTP/1.0\r\nHost: %s:%d\r\nConnection: close\r\n\r\n", path, host, port);
	if (write(fd, req, strlen(req)) < 0) {
		close(fd);
		return -1;
	}
	while (used < (int) sizeof(body) - 1 && (n = read(fd, body + used, sizeof(body) - 1 - used)) > 0) {
		used += n;
	}
	close(fd);
	body[used] = '\0';

	xml_value(body, "deviceType", d->devtype, sizeof(d->devtype));
	xml_value(body, "friendlyName", d->name, sizeof(d->name));
	xml_value(body, "UDN", d->uuid, sizeof(d->uuid));
	if (strncmp(d->uuid, "uuid:", 5) == 0) memmove(d->uuid, d->uuid + 5, strlen(d->uuid + 5) + 1);
	snprintf(d->ipaddr, sizeof(d->ipaddr), "%s", host);
	return d->uuid[0] ? 0 : -1;
}

/* Sends the M-SEARCH to every configured address. */
static void send_msearch(int fd) {
	const char *targets = getenv("PAVC_DLNA_SEARCH");
	char list[1024], *item, *save = NULL;

	snprintf(list, sizeof(list), "%s", targets ? targets : "239.255.255.250:1900");
	for (item = strtok_r(list, " ,", &save); item; item = strtok_r(NULL, " ,", &save)) {
		char msg[256];
		struct sockaddr_in addr;
		char *colon = strchr(item, ':');

		memset(&addr, 0, sizeof(addr));
		addr.sin_family = AF_INET;
		addr.sin_port = htons(colon ? atoi(colon + 1) : 1900);
		if (colon) *colon = '\0';
		if (inet_pton(AF_INET, item, &addr.sin_addr) != 1) continue;
		snprintf(msg, sizeof(msg), "M-SEARCH * HTTP/1.1\r\nHOST: %s:%d\r\nMAN: \"ssdp:discover\"\r\n"
				"MX: 1\r\nST: ssdp:all\r\n\r\n", item, ntohs(addr.sin_port));
		sendto(fd, msg, strlen(msg), 0, (struct sockaddr *) &addr, sizeof(addr));
	}
}

/* Reads the LOCATION header of an SSDP answer into out. */
static int header_location(const char *answer, char *out, size_t size) {
	const char *line = answer;
	while (line && *line) {
		if (strncasecmp(line, "LOCATION:", 9) == 0) {
			const char *v = line + 9;
			size_t len;
			while (*v == ' ') v++;
			len = strcspn(v, "\r\n");
			if (len >= size) return -1;
			memcpy(out, v, len);
			out[len] = '\0';
			return 0;
		}
		line = strchr(line, '\n');
		if (line) line++;
	}
	return -1;
}

JNIEXPORT jint JNICALL Java_com_zennolor_avc_cng_lumixremote1_cameraservice_PavcUpnp_upnp_1start(JNIEnv *env, jobject self) {
	known_count = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zennolor_avc_cng_lumixremote1_cameraservice_PavcUpnp_upnp_1search(JNIEnv *env, jobject self) {
	struct device found[MAX_DEVICES];
	int found_count = 0, fd, i, j;
	struct timeval start, now;

	fd = socket(AF_INET, SOCK_DGRAM, 0);
	if (fd < 0) return -1;
	send_msearch(fd);

	gettimeofday(&start, NULL);
	for (;;) {
		struct pollfd pfd = { fd, POLLIN, 0 };
		char answer[2048], location[512];
		int left;
		ssize_t n;

		gettimeofday(&now, NULL);
		left = ANSWER_WAIT_MS - (int) ((now.tv_sec - start.tv_sec) * 1000 + (now.tv_usec - start.tv_usec) / 1000);
		if (left <= 0 || poll(&pfd, 1, left) <= 0) break;
		n = recv(fd, answer, sizeof(answer) - 1, 0);
		if (n <= 0) continue;
		answer[n] = '\0';
		if (found_count < MAX_DEVICES && header_location(answer, location, sizeof(location)) == 0
				&& fetch_description(location, &found[found_count]) == 0) {
			for (j = 0; j < found_count && strcmp(found[j].uuid, found[found_count].uuid) != 0; j++) {
			}
			if (j == found_count) found_count++;
		}
	}
	close(fd);

	for (i = 0; i < found_count; i++) {
		report_device("add", &found[i]);
	}
	for (i = 0; i < known_count; i++) {
		for (j = 0; j < found_count && strcmp(found[j].uuid, known[i].uuid) != 0; j++) {
		}
		if (j == found_count) report_device("del", &known[i]);
	}
	memcpy(known, found, sizeof(found[0]) * found_count);
	known_count = found_count;

	report("@searchend\n");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zennolor_avc_cng_lumixremote1_cameraservice_PavcUpnp_upnp_1stop(JNIEnv *env, jobject self) {
	known_count = 0;
	return report("@abort\n");
}
