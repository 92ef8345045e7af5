/*
 * Collection wrapper that notifies java.util.Observable observers after changes made through it.
 * Each mutator forwards to the inner collection and marks the object changed only when the inner
 * call reports a change. notifyObservers then reaches observers only in that case, passing a null
 * argument. Reads delegate directly to the inner collection.
 */
package pl.dorvovio.matrix.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class ObservableCollection <T> extends Observable implements Collection<T>{

	private Collection<T> innerCollection = null;
	
	public ObservableCollection(){
		innerCollection = new ArrayList<T>();
	}
	
	/**
	 * The given collection is kept as is, not copied. Changes made on it directly, or through
	 * iterator().remove(), notify no one.
	 */
	public ObservableCollection(Collection<T> collection){		
		innerCollection = collection;
	}
	
	@Override
	public boolean add(T object) {
		boolean result = innerCollection.add(object);
		if (result) {
			setChanged();
		}
		notifyObservers();
		return result;
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		boolean result = innerCollection.addAll(collection);
		if (result){
			setChanged();
		}
		notifyObservers();
		return result;
	}

	@Override
	public void clear() {
		// Marks the object changed unconditionally, so clearing an empty collection still notifies
		// observers.
		innerCollection.clear();
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Positional access works only when the inner collection is a List; otherwise it returns null.
	 */
	public T get(int i){
		if (innerCollection instanceof List){
			return ((List<T>)innerCollection).get(i);
		}
		return null;
	}

	@Override
	public boolean contains(Object object) {
		return innerCollection.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return innerCollection.containsAll(collection);
	}

	@Override
	public boolean isEmpty() {
		return innerCollection.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return innerCollection.iterator();
	}

	@Override
	public boolean remove(Object object) {
		boolean result = innerCollection.remove(object);
		if (result) {
			setChanged();
		}
		notifyObservers();

		return result;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean result = innerCollection.removeAll(collection);
		if (result){
			setChanged();
		}
		notifyObservers();
		return result;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		boolean result = innerCollection.retainAll(collection);
		if (result){
			setChanged();
		}		
		notifyObservers();
		return result;
	}

	@Override
	public int size() {
		return innerCollection.size();
	}

	@Override
	public Object[] toArray() {
		return innerCollection.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return innerCollection.toArray(array);
	}
}
