package mgmtsvr;

import com.mimerio.FileInfo;
import com.mimerio.IIapi;
import com.mimerio.monitoring.Category;
import com.mimerio.util.IIErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the management server stand-in: files, log files and named pipes on the host (IIapi FS*
 * functions, getLogFilesDirectory, REMOTE_FILE and FILE_UPLOAD requests) and the monitoring data
 * of this machine.
 */
public class Files {
	/** Seeded into a new {@code <II_CONFIG>/collation}; names starting with "u" are Unicode collations. */
	private static final String[] COLLATIONS = { "udefault", "multi", "spanish" };
	/** Clock ticks per second of the times in /proc (USER_HZ). */
	private static final long HZ = 100;
	private static final Pattern ESCAPE = Pattern.compile("\\\\([0-7]{3})");
	private static final AtomicLong nextPipe = new AtomicLong(1);
	/** The /proc/stat CPU times of the previous CPU reading. */
	private static long[] lastCpu;

	private final Session session;

	Files(Session session) {
		this.session = session;
	}

	private static IIapi.Exception error(String format, Object... args) {
		return new IIapi.Exception(IIErrorCode.II_GE_ERROR, 0, null, String.format(format, args), null);
	}

	/**
	 * Reads part of a file for REMOTE_FILE_REQUEST.
	 *
	 * @param offset	where to start; negative counts back from the end.
	 * @param length	at most this many bytes; 0 only reports the size.
	 * @param size		receives the file's size, -1 when it does not exist.
	 */
	byte[] readFile(String path, long offset, int length, long[] size) {
		File f = new File(path);
		size[0] = f.isFile() ? f.length() : -1;
		if (size[0] < 0 || length <= 0) {
			return new byte[0];
		}
		long pos = offset < 0 ? Math.max(0, size[0] + offset) : offset;
		try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
			file.seek(pos);
			byte[] data = new byte[(int) Math.max(0, Math.min(length, file.length() - pos))];
			return Arrays.copyOf(data, Math.max(0, file.read(data)));
		} catch (IOException e) {
			size[0] = -1;
			return new byte[0];
		}
	}

	/**
	 * Writes an upload into a file or named pipe on the host (a pipe waits for its reader).
	 */
	void upload(String name, InputStream data) {
		try (OutputStream out = new FileOutputStream(name)) {
			data.transferTo(out);
		} catch (IOException e) {
			throw error("Cannot write %1$s: %2$s", name, e.getMessage());
		}
	}

	// ---- IIapi functions ----

	/** @return the file's information; null when it does not exist. */
	public FileInfo FSgetFileInfo(String path) {
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		FileInfo info = new FileInfo();
		info.name = f.getName();
		info.isFile = !f.isDirectory();
		info.isHidden = f.isHidden();
		info.isExecutable = f.canExecute();
		info.isReadable = f.canRead();
		info.isWriteable = f.canWrite();
		info.size = f.length();
		info.lastModified = f.lastModified();
		return info;
	}

	/** @return the names in the directory, sorted; null when it is not a directory. */
	public String[] FSlistChildren(String directory) {
		String[] names = new File(directory).list();
		if (names != null) {
			Arrays.sort(names);
		}
		return names;
	}

	public String FSgetUserHome() {
		return System.getProperty("user.home");
	}

	/**
	 * @return the names of the log files (*.log) in {@link #getLogFilesDirectory()}: the errlog,
	 *         the management server's own log, vectorwise.log for Vector types and any other.
	 */
	public String[] FSgetLogFiles() {
		String[] names = session.installation.filesDir().list((dir, name) -> name.endsWith(".log")
			&& new File(dir, name).isFile());
		Arrays.sort(names);
		return names;
	}

	public String getLogFilesDirectory() {
		return session.installation.filesDir().getPath();
	}

	/** @return the path of a new FIFO under {@code <II_SYSTEM>/ingres/work} (else the temp dir). */
	public String FScreateNamedPipe() throws IOException, InterruptedException {
		File dir = new File(session.installation.dir, "ingres/work");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = new File(System.getProperty("java.io.tmpdir"));
		}
		File pipe = new File(dir, String.format("pipe%1$d_%2$d", ProcessHandle.current().pid(), nextPipe.getAndIncrement()));
		Process p = new ProcessBuilder("mkfifo", "-m", "600", pipe.getPath()).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes()).trim();
		if (p.waitFor() != 0) {
			throw error("Cannot create named pipe %1$s: %2$s", pipe, output);
		}
		return pipe.getPath();
	}

	public void FSdestroyNamedPipe(String name) throws IOException {
		File pipe = new File(name);
		if (!pipe.exists() || !java.nio.file.Files.readAttributes(pipe.toPath(), BasicFileAttributes.class,
			LinkOption.NOFOLLOW_LINKS).isOther() || !pipe.delete()) {
			throw error("Cannot destroy named pipe %1$s", name);
		}
	}

	public String[] FSgetUnicodeCollations() throws IOException {
		return collations(true);
	}

	public String[] FSgetNonUnicodeCollations() throws IOException {
		return collations(false);
	}

	/**
	 * @return the collation files of {@code <II_CONFIG>/collation} of the kind asked, sorted.
	 */
	private String[] collations(boolean unicode) throws IOException {
		File dir = new File(session.installation.filesDir(), "collation");
		if (dir.mkdirs()) {
			for (String name : COLLATIONS) {
				new File(dir, name).createNewFile();
			}
		}
		String[] names = dir.list((d, name) -> name.startsWith("u") == unicode);
		Arrays.sort(names);
		return names;
	}

	/**
	 * Answers a com.mimerio.monitoring.MonitoringRequest text with this machine's figures, read
	 * from /proc (format and units in the MonitoringRequest javadoc).
	 */
	public String getMonitoringData(String request) throws IOException, InterruptedException {
		JSONObject req = new JSONObject(request);
		JSONObject response = new JSONObject();
		for (String category : req.keySet()) {
			JSONObject values;
			switch (Category.valueOf(category)) {
			case CPU_PERC:
				values = cpu();
				break;
			case MEM:
				values = memory();
				break;
			case DISK_USAGE:
				values = new JSONObject().put("ALL", disks());
				break;
			default:
				values = new JSONObject().put("ALL", processes());
				break;
			}
			JSONObject wanted = new JSONObject();
			for (Object type : req.getJSONArray(category)) {
				wanted.put((String) type, values.opt((String) type));
			}
			response.put(category, wanted);
		}
		return response.toString();
	}

	private static String read(String path) throws IOException {
		return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()));
	}

	/** @return the "name: value" lines of a /proc file. */
	private static Map<String, String> fields(String path) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String line : read(path).split("\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				map.put(line.substring(0, colon), line.substring(colon + 1).trim());
			}
		}
		return map;
	}

	private static long kB(String value) {
		return Long.parseLong(value.split(" ")[0]);
	}

	/**
	 * CPU shares since the previous reading (the first one measures a short interval).
	 */
	private static synchronized JSONObject cpu() throws IOException, InterruptedException {
		long[] before = lastCpu;
		if (before == null) {
			before = cpuTimes();
			Thread.sleep(200);
		}
		long[] now = lastCpu = cpuTimes();
		long total = 0;
		for (int i = 0; i < now.length; i++) {
			total += now[i] - before[i];
		}
		double t = Math.max(total, 1);
		return new JSONObject().put("USER", (now[0] + now[1] - before[0] - before[1]) / t)
			.put("SYS", (now[2] + now[5] + now[6] - before[2] - before[5] - before[6]) / t);
	}

	/** @return user, nice, system, idle, iowait, irq, softirq and steal ticks of all CPUs. */
	private static long[] cpuTimes() throws IOException {
		String[] f = read("/proc/stat").split("\n")[0].trim().split("\\s+");
		long[] times = new long[8];
		for (int i = 0; i < times.length && i + 1 < f.length; i++) {
			times[i] = Long.parseLong(f[i + 1]);
		}
		return times;
	}

	private static JSONObject memory() throws IOException {
		Map<String, String> info = fields("/proc/meminfo");
		long total = kB(info.get("MemTotal")) * 1024;
		long free = 1024 * (info.containsKey("MemAvailable") ? kB(info.get("MemAvailable"))
			: kB(info.get("MemFree")) + kB(info.get("Buffers")) + kB(info.get("Cached")));
		return new JSONObject().put("RAM", Math.round(total / 1048576.0)).put("TOTAL", total)
			.put("ACTUAL_FREE", free).put("ACTUAL_USED", total - free)
			.put("FREE_PCT", free * 100.0 / total).put("USED_PCT", (total - free) * 100.0 / total);
	}

	/** @return the text of a /proc/mounts field, its octal escapes decoded. */
	private static String unescape(String s) {
		return ESCAPE.matcher(s).replaceAll(m -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 8))));
	}

	private static JSONArray disks() throws IOException {
		JSONArray disks = new JSONArray();
		for (String line : read("/proc/mounts").split("\n")) {
			String[] f = line.split(" ");
			if (f.length < 3) {
				continue;
			}
			File mount = new File(unescape(f[1]));
			long total = mount.getTotalSpace();
			long used = total - mount.getFreeSpace();
			long available = mount.getUsableSpace();
			disks.put(new JSONObject().put("name", unescape(f[0])).put("type", f[2]).put("mountedOn", mount.getPath())
				.put("totalBytes", total).put("usedBytes", used).put("availableBytes", available)
				.put("usePercent", used + available == 0 ? 0 : used * 100.0 / (used + available)));
		}
		return disks;
	}

	private static JSONArray processes() throws IOException {
		Matcher btime = Pattern.compile("(?m)^btime (\\d+)").matcher(read("/proc/stat"));
		long boot = btime.find() ? Long.parseLong(btime.group(1)) : 0;
		JSONArray list = new JSONArray();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (File dir : new File("/proc").listFiles((d, name) -> name.chars().allMatch(Character::isDigit))) {
			try {
				String stat = read(dir + "/stat");
				String comm = stat.substring(stat.indexOf('(') + 1, stat.lastIndexOf(')'));
				// fields from the 3rd on: state, ..., utime (14th), stime (15th), ..., starttime (22nd)
				String[] f = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
				Map<String, String> status = fields(dir + "/status");
				String arg0 = read(dir + "/cmdline").split("\0", 2)[0];
				long cpu = (Long.parseLong(f[11]) + Long.parseLong(f[12])) / HZ;
				list.put(new JSONObject().put("pid", Long.parseLong(dir.getName()))
					.put("name", arg0.isEmpty() ? comm : new File(arg0).getName())
					.put("user", java.nio.file.Files.getOwner(dir.toPath()).getName())
					.put("startTime", format.format(new Date((boot + Long.parseLong(f[19]) / HZ) * 1000)))
					.put("state", f[0])
					.put("memSize", status.getOrDefault("VmSize", ""))
					.put("memRss", status.getOrDefault("VmRSS", ""))
					.put("memShare", status.containsKey("RssFile")
						? (kB(status.get("RssFile")) + kB(status.getOrDefault("RssShmem", "0"))) + " kB" : "")
					.put("cpuTime", String.format("%1$d:%2$02d:%3$02d", cpu / 3600, cpu / 60 % 60, cpu % 60)));
			} catch (IOException | RuntimeException e) {
				// the process ended meanwhile
			}
		}
		return list;
	}
}
