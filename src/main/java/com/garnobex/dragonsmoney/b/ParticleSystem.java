/*
 * Keeps a fixed pool of particles in parallel arrays indexed by slot, with alive marking the slots
 * in use. emit fills a slot with random rates, update ages and moves the live slots, and clear
 * frees every slot.
 */
package com.garnobex.dragonsmoney.b;

public class ParticleSystem {

	public static int capacity = 32;
	public static int maxAge = 10;
	
	public float[] xs;
    public float[] ys;
    public float[] riseSpeeds;
    public float[] wobbleSpeeds;
    public float[] ageRates;
	
	public float[] ages;
	public float[] wobbles;
	
	public boolean[] alive;
	
	public ParticleSystem() {
		xs = new float[capacity];
	    ys = new float[capacity];
	    riseSpeeds = new float[capacity];
	    wobbleSpeeds = new float[capacity];
	    ageRates = new float[capacity];
		ages = new float[capacity];
		wobbles = new float[capacity];
		alive = new boolean[capacity];
	}
	
    private void init(float x, float y, int index) {
    	alive[index] = true;
    	ages[index] = 0;
    	wobbles[index] = 0;
    	xs[index] = x;
    	ys[index] = y;
    	// Rise speed is 20 to 40, wobble speed 0.5 to 1 and age rate 0.1 to 0.2, so with dt 1 a
    	// particle lives 50 to 100 updates (10 / 0.2, 10 / 0.1).
    	riseSpeeds[index] = ((float) Math.random() * 20.0f) + 20.0f;
    	wobbleSpeeds[index] = ((float) Math.random() * 0.5f) + 0.5f;
    	ageRates[index] = ((float) Math.random() * 0.1f) + 0.1f;
    }

    public void clear() {
        for (int i = 0; i < capacity; i++) {
            // Only the flags are reset; init overwrites the stale values when a slot is reused.
            alive[i] = false;
        }
    }

    public void update(float dt) {
    	for (int i = 0; i < capacity; i++) {
            if (alive[i]) {
                ages[i] += ageRates[i] * dt;
                // Reaching maxAge frees the slot before any move.
                if (ages[i] >= maxAge) {
                	alive[i] = false;
                } else {
                	ys[i] += riseSpeeds[i] * dt;
                	wobbles[i] += wobbleSpeeds[i] * dt;
                }
            }
        }
    }

    public void emit(float x, float y) {
        // The lowest free slot wins; when all 32 are live, a random one is replaced.
        for (int i = 0; i < capacity; i++) {
            if (!alive[i]) {
                init(x, y, i);
                return;
            }
        }
        // no free slot: overwrite a random particle
        init(x, y, (int) (Math.random() * capacity));
    }
    
}
