/*
 * parse is final, so every call goes through it to the subclass's onParse.
 */
package com.rennera.android.transformer.parser;

public abstract class AbstractParser<T1, T2> {
	
	public final T2 parse(T1 sOject) {
		return onParse(sOject);
	}

	protected abstract T2 onParse(T1 pObject);

}
