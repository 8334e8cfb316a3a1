/*
 * Holds a mutable int, extends Number and orders instances by their value. Both setter pairs write
 * the same field, and equality and the hash code follow the current value.
 */
package com.zennolor.avc.cng.lumixremote1.utility;

public class MInteger extends Number implements Comparable<MInteger> {

	private static final long serialVersionUID = -5485846611679523681L;
	public static final Class<MInteger> TYPE = (Class<MInteger>) int[].class
			.getComponentType();
	private int mValue;

	public MInteger(int value) {
		this.mValue = value;
	}
	public int getValue() {
		return mValue;
	}
	public void setValue(int mValue) {
		this.mValue = mValue;
	}
	public int getMInteger() {
		return mValue;
	}
	public void setMInteger(int mValue) {
		this.mValue = mValue;
	}
	@Override
	public int compareTo(MInteger another) {
		// Returns -1, 0 or 1; a null argument throws NullPointerException.
		return (mValue < another.mValue ? -1 : (mValue == another.mValue ? 0 : 1));
	}
	@Override
	public double doubleValue() {
		return mValue;
	}
	@Override
	public float floatValue() {
		return mValue;
	}
	@Override
	public int intValue() {
		return mValue;
	}
	@Override
	public long longValue() {
		return mValue;
	}
	@Override
	public byte byteValue() {
		// Keeps only the low 8 bits, so 300 becomes 44; shortValue keeps 16 bits, so 70000 becomes
		// 4464.
		return (byte)mValue;
	}
	@Override
	public short shortValue() {
		return (short)mValue;
	}
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return new MInteger(mValue);
	}
	@Override
	public boolean equals(Object o) {
		if(o instanceof MInteger){
			if(((MInteger) o).mValue==mValue){
				return true;
			}
		}
		return false;
	}
	@Override
	public int hashCode() {
		// The hash changes whenever the value is set, so an instance should not be changed while
		// it sits in a hashed collection.
		return mValue;
	}
}
