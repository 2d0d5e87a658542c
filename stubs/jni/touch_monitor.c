/*
 * Stand-in for the phone's touch driver library, libTouchMonitor.so, and the touch controller
 * behind it. DataManager loads it with System.loadLibrary("TouchMonitor") and calls its two
 * natives.
 *
 * The device folder (TOUCH_DEVICE_DIR, default stubs/device) gives the power-on state:
 *   proc/touchinfo  the chip, from its "Chipset:<tab>name" line
 *   registers       "key1 key2 value" lines, the values the three user banks start from
 *   touchid         the touch ID that command 101 answers
 *   touchmode       the touch mode that command 7201 answers
 * Each argument is decoded the way DataManager packs it for that chip. tma400 registers are
 * addressed by key1 alone; max11871 writes carry only key2's low byte, so its registers are kept
 * under that byte. A value's bits above the low 16 are the register's type and survive writes.
 *
 * Every command but a register read prints one line, "touch device: CMD ARG", to standard error,
 * or appends it to the file that TOUCH_DEVICE_LOG names.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_REGS 1024
#define BANKS 3

struct reg {
	int key1, key2, power_on, bank[BANKS];
};

static struct reg regs[MAX_REGS];
static int nregs, loaded, current_bank, touch_id, wifi_debug;
static char chip[64];

static FILE *open_device_file(const char *name)
{
	const char *dir = getenv("TOUCH_DEVICE_DIR");
	char path[4096];

	snprintf(path, sizeof path, "%s/%s", dir ? dir : "stubs/device", name);
	return fopen(path, "r");
}

static int is_chip(const char *name)
{
	return strcmp(chip, name) == 0;
}

static struct reg *find_reg(int key1, int key2)
{
	int i;

	for (i = 0; i < nregs; i++)
		if (regs[i].key1 == key1 && regs[i].key2 == key2)
			return &regs[i];
	if (nregs == MAX_REGS)
		return NULL;
	memset(&regs[nregs], 0, sizeof regs[nregs]);
	regs[nregs].key1 = key1;
	regs[nregs].key2 = key2;
	return &regs[nregs++];
}

static void load_device(void)
{
	char line[256];
	int key1, key2, value, i;
	struct reg *r;
	FILE *f;

	loaded = 1;
	if ((f = open_device_file("proc/touchinfo"))) {
		while (fgets(line, sizeof line, f))
			if (sscanf(line, "Chipset:\t%63s", chip) == 1)
				break;
		fclose(f);
	}
	if ((f = open_device_file("registers"))) {
		while (fgets(line, sizeof line, f)) {
			if (sscanf(line, "%i %i %i", &key1, &key2, &value) != 3)
				continue;
			key2 = is_chip("tma400") ? 0 : is_chip("max11871") ? key2 & 0xff : key2;
			if ((r = find_reg(key1, key2))) {
				r->power_on = value;
				for (i = 0; i < BANKS; i++)
					r->bank[i] = value;
			}
		}
		fclose(f);
	}
	if ((f = open_device_file("touchid"))) {
		if (fscanf(f, "%i", &touch_id) != 1)
			touch_id = 0;
		fclose(f);
	}
}

static int read_reg(int arg)
{
	unsigned int a = (unsigned int)arg;
	struct reg *r;

	if (is_chip("tma400"))
		r = find_reg(a >> 16, 0);
	else if (is_chip("max11871"))
		r = find_reg(a >> 16, a & 0xff);
	else
		r = find_reg(a >> 8, a & 0xff);
	return r ? r->bank[current_bank] : 0;
}

static int write_reg(int arg)
{
	unsigned int a = (unsigned int)arg;
	struct reg *r;
	int data;

	if (is_chip("tma400")) {
		r = find_reg(a >> 16, 0);
		data = a & 0xff;
	} else {
		r = find_reg((a >> 8) & 0xff, a & 0xff);
		data = a >> 16;
	}
	if (!r)
		return -1;
	r->bank[current_bank] = (r->bank[current_bank] & ~0xffff) | data;
	return 0;
}

static int read_touch_mode(void)
{
	FILE *f = open_device_file("touchmode");
	int mode = 0;

	if (f) {
		if (fscanf(f, "%i", &mode) != 1)
			mode = 0;
		fclose(f);
	}
	return mode;
}

static void log_command(int cmd, int arg)
{
	const char *name = getenv("TOUCH_DEVICE_LOG");
	FILE *f = name ? fopen(name, "a") : stderr;

	if (!f)
		return;
	fprintf(f, "touch device: %d %d\n", cmd, arg);
	if (f == stderr)
		fflush(f);
	else
		fclose(f);
}

static int device_ioctl(int cmd, int arg)
{
	int i, ret = 0;

	if (!loaded)
		load_device();
	if (cmd == 504)
		return read_reg(arg);
	log_command(cmd, arg);
	switch (cmd) {
	case 101:
		ret = touch_id;
		break;
	case 505:
		ret = write_reg(arg);
		break;
	case 6001:
		if (arg >= 0 && arg < BANKS)
			current_bank = arg;
		else
			ret = -1;
		break;
	case 503:
		for (i = 0; i < nregs; i++)
			regs[i].bank[current_bank] = regs[i].power_on;
		break;
	case 7004:
	case 7005:
		wifi_debug = cmd == 7004;
		break;
	case 501:
	case 502:
	case 508:
	case 509:
	case 1005:
		break;
	default:
		ret = -1;
	}
	return ret;
}

JNIEXPORT jint JNICALL
Java_com_almero_app_touchMonitor_DataManager_java_1TouchMonitor_1ioctl(JNIEnv *env, jclass cls,
		jint cmd, jint arg)
{
	return device_ioctl(cmd, arg);
}

JNIEXPORT jint JNICALL
Java_com_almero_app_touchMonitor_DataManager_java_1TouchMonitor_1ioctl_1p(JNIEnv *env,
		jclass cls, jint cmd, jintArray arg)
{
	jint *buf = (*env)->GetIntArrayElements(env, arg, NULL);
	int ret;

	if (!buf)
		return -1;
	if (cmd == 7201) {
		log_command(cmd, buf[0]);
		buf[0] = read_touch_mode();
		ret = 0;
	} else {
		ret = device_ioctl(cmd, buf[0]);
	}
	(*env)->ReleaseIntArrayElements(env, arg, buf, 0);
	return ret;
}
