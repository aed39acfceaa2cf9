/*
 * Declares a key-value parameter and a Factory, reached through FACTORY, that creates parameters
 * and finds or replaces them in arrays. The factory methods never change a given array in place.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A key and value that configure the implementation of a configuration element.
 */
public interface IParameter
{
	Factory FACTORY = new Factory();

	String getKey();

	String getValue();

	final class Factory
	{
		/**
		 * Package-private, so code outside the package goes through FACTORY.
		 */
		Factory()
		{
		}

		public IParameter create(String key, String value)
		{
			return new Parameter(key, value);
		}

		/**
		 * The first parameter with the key, or null when there is none (or no parameters).
		 */
		public IParameter findFirst(String key, IParameter[] parameters)
		{
			if (parameters != null) {
				for (IParameter parameter : parameters) {
					// The key must not be null; a parameter whose own key is null never matches.
					if (key.equals(parameter.getKey())) {
						return parameter;
					}
				}
			}
			return null;
		}

		/**
		 * A new array: the parameters with the first one of the parameter's key replaced by it, or
		 * with it added at the end when none has that key.
		 */
		public IParameter[] appendOrOverwrite(IParameter[] parameters, IParameter parameter)
		{
			for (int i = 0; i < parameters.length; i++) {
				// Only the first match is replaced, and later ones with the same key stay. For
				// example, [a=1, b=2] with b=3 gives [a=1, b=3], and with c=4 gives [a=1, b=2,
				// c=4]. Existing keys must not be null.
				if (parameters[i].getKey().equals(parameter.getKey())) {
					// Cloned so the caller's array stays as it was.
					IParameter[] result = parameters.clone();
					result[i] = parameter;
					return result;
				}
			}
			IParameter[] result = new IParameter[parameters.length + 1];
			System.arraycopy(parameters, 0, result, 0, parameters.length);
			result[parameters.length] = parameter;
			return result;
		}
	}
}
