package com.rennera.android.transformer.internal;

import java.util.HashMap;

public abstract class AbstractTransformer {

	protected HashMap<String, Object> mapperList;

	public AbstractTransformer() {
		mapperList = new HashMap<String, Object>();
	}

	/**
	 * Return mapper object suitable to serialize/deserialize {@link Object}
	 * 
	 * @param pObject object whose class the mapper is registered for
	 * @return {@link Object}
	 */
	public Object getMapper(Object pObject) {
		Object result = null;
		// The key is the canonical class name, and a null pObject throws NullPointerException.
		String sourceClassName = pObject.getClass().getCanonicalName();

		if (mapperList.containsKey(sourceClassName)) {
			result = mapperList.get(sourceClassName);
		}

		return result;
	}

	protected void addMapper(String aSource, Object pMapper) {
		// The first mapper registered for a name wins; later ones are ignored.
		if (!mapperList.containsKey(aSource))
			mapperList.put(aSource, pMapper);
	}

}
