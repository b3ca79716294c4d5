package shell.support;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数集合：由 key, value, key, value ... 构成
 */
public class Param {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public Param(Object... keyAndValue) {
		for (int i = 0; i + 1 < keyAndValue.length; i += 2) {
			values.put(String.valueOf(keyAndValue[i]), keyAndValue[i + 1]);
		}
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		Object value = values.get(key);
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
	}

	public boolean getBoolean(String key) {
		Object value = values.get(key);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}
}
