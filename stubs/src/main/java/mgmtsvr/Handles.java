package mgmtsvr;

import com.mimerio.HandleBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the management server stand-in: makes and reads the project's opaque handles, whose
 * constructors only com.mimerio (or the host's native library) may call.
 */
public class Handles {
	private static final AtomicLong next = new AtomicLong(1);

	/** @return a new handle of the class with a value no other handle has. */
	public static <T extends HandleBase> T make(Class<T> cls) {
		return make(cls, next.getAndIncrement());
	}

	public static <T extends HandleBase> T make(Class<T> cls, long value) {
		try {
			Constructor<T> c = cls.getDeclaredConstructor();
			c.setAccessible(true);
			T handle = c.newInstance();
			valueField().setLong(handle, value);
			return handle;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the raw value of a handle (0 for null). */
	public static long value(HandleBase handle) {
		try {
			return handle == null ? 0 : valueField().getLong(handle);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field valueField() throws NoSuchFieldException {
		Field f = HandleBase.class.getDeclaredField("handleValue");
		f.setAccessible(true);
		return f;
	}
}
