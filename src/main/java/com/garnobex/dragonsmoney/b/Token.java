package com.garnobex.dragonsmoney.b;

public class Token {

	public float x;
	public float y;

	// current home for this token
	public float homeX;
	public float homeY;

	// where does this token need to move to?
	public float targetX;
	public float targetY;

	public boolean fixed;

	// is this token currently moving?
	public boolean moving;

	// is this token currently visible?
	public boolean visible;

	// random variant in the range 0..2
	public int kind;

	/**
	 * Home starts at the spawn position, and the targets stay 0 until assigned.
	 */
	public Token(float x, float y, boolean fixed) {
		this.x = x;
		this.y = y;
		homeX = x;
		homeY = y;
		this.fixed = fixed;
		moving = false;
		visible = true;
		// Math.random() stays below 1, so the cast never yields 3.
		kind = (int) (Math.random() * 3.0);
	}

}
