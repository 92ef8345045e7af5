/*
 * Pairs each order type with a numeric id; getType maps 10, 20 and 30 to their constants and any
 * other value, including 0, to NONE, so it never returns null.
 */
package pl.dorvovio.matrix.model.catalog;

public enum OrderType {
	INSTALL(10),
	REAPAIR(30),
	UNINSTALL(20),
	NONE(0);

	int id;

	private OrderType(int id) {
		this.id = id;
	}

	public static OrderType getType(int type) {
		OrderType result = null;
		switch (type) {
			case 10:
				result = INSTALL;
				break;
			case 20:
				result = UNINSTALL;
				break;
			case 30:
				result = REAPAIR;
				break;
			default:
				result = NONE;
				break;
		}
		return result;
	}
}
