package com.ibm.team.apt.internal.service.serialize;

/**
 * A repository items serialization context interface.
 *
 * @param <S> a serializer type
 */
public interface ISerializationContext<S> {
	/**
	 * Returns the underlying serializer, that should be used to serialize an
	 * item
	 * @return the serializer
	 */
	S getSerializer();
		
	/**
	 * Looks up an option.
	 * @param clazz the class of the option object.
	 * @param key the key for the object.
	 * @return the option found
	 */
	Object getOption(Class<?> clazz, Object key);
	
	/**
	 * Looks up an option.
	 * @param clazz the class of the option object.
	 * @param key the key for the object.
	 * @param defaultValue the provided default value to use if nothing found
	 * @return the option found, defaulting to the default object provided 
	 */
	Object getOption(Class<?> clazz, Object key, Object defaultValue);
}
