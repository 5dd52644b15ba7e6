package com.renvanex.io;

/**
 * Immutable two-value holder built through of. equals compares both fields null-safely, and
 * hashCode combines them with the usual multiply-by-31 scheme, so equal pairs hash alike. Only
 * first has a getter.
 */
public final class Pair<A, B> {
	
	private final A first;
	private final B second;

	private Pair(A first, B second) {
		super();
		this.first = first;
		this.second = second;
	}

	public static <X, Y> Pair<X, Y> of(X first, Y second) {
		return new Pair<X, Y>(first, second);
	}

	public A getFirst() {
		return first;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings("rawtypes")
		Pair other = (Pair) obj;
		if (first == null) {
			if (other.first != null)
				return false;
		} else if (!first.equals(other.first))
			return false;
		if (second == null) {
			if (other.second != null)
				return false;
		} else if (!second.equals(other.second))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For example, first null and second hashing to 5 gives 31*(31*1+0)+5 = 966.
		result = prime * result + ((first == null) ? 0 : first.hashCode());
		result = prime * result + ((second == null) ? 0 : second.hashCode());
		return result;
	}
	
}
