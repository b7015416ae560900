/*
 * Keeps one side's eleven Car objects in fixed slots and drives them through update each tick. On
 * each tick it steps a cursor round the slots and queues a move on the slot it lands on. When
 * MatchScreen.state is 2 it also lets AiController plan, and then it updates every car. While
 * updating, it records the extreme row reached by non-special cars, the lowest row for mode 2 and
 * the highest for mode 4. The ring also counts goals, possession, misses and resets.
 */
package sk.minotra.spf;

import sk.minotra.game.GameScene;

public final class Ring {
	private int mode = 2; // or 4
	private Car[] slots = new Car[11];
	private int number = 0;
	private GameScene host;
	private int extremePos; // lowest slot position in mode 2, highest in mode 4
	private int cursor = 0;
	private int goals = 0;
	private int misses = 0;
	private int possession = 0;
	private int resets = 0;

	private int[] values;

	public final GameScene getHost() {
		return this.host;
	}

	/**
	 * values needs at least ten entries: values[i] becomes the type of slot i, with the second
	 * argument running 2 to 11. Slot 10 is always built with 1 and type 1.
	 */
	public Ring(int number, int mode, GameScene host, int[] values) {
		this.number = number;
		this.host = host;
		this.mode = mode;

		this.values = values;
		this.slots[0] = new Car(0, 2, this.values[0], this);
		this.slots[1] = new Car(1, 3, this.values[1], this);
		this.slots[2] = new Car(2, 4, this.values[2], this);
		this.slots[3] = new Car(3, 5, this.values[3], this);
		this.slots[4] = new Car(4, 6, this.values[4], this);
		this.slots[5] = new Car(5, 7, this.values[5], this);
		this.slots[6] = new Car(6, 8, this.values[6], this);
		this.slots[7] = new Car(7, 9, this.values[7], this);
		this.slots[8] = new Car(8, 10, this.values[8], this);
		this.slots[9] = new Car(9, 11, this.values[9], this);
		this.slots[10] = new Car(10, 1, 1, this);

		// Positions are reset only after all eleven cars exist.
		for (int i = 0; i < 11; i++) {
			this.slots[i].resetPosition();
		}

		this.misses = 0;
	}

	/**
	 * Only slots 0 to 9 are retyped, so slot 10 keeps type 1. The array is kept because toggleMode
	 * rebuilds the cars from it.
	 */
	public final void setValues(int[] values) {
		this.values = values;
		for (int i = 0; i < 10; i++) {
			this.slots[i].setType(values[i]);
		}
	}

	/**
	 * Replaces all eleven cars with new objects, so any state held by the old cars is dropped.
	 * Unlike the constructor, it makes no resetPosition call.
	 */
	public final void toggleMode() {
		mode = (mode == 2) ? 4 : 2;
		slots[0] = new Car(0, 2, values[0], this);
		slots[1] = new Car(1, 3, values[1], this);
		slots[2] = new Car(2, 4, values[2], this);
		slots[3] = new Car(3, 5, values[3], this);
		slots[4] = new Car(4, 6, values[4], this);
		slots[5] = new Car(5, 7, values[5], this);
		slots[6] = new Car(6, 8, values[6], this);
		slots[7] = new Car(7, 9, values[7], this);
		slots[8] = new Car(8, 10, values[8], this);
		slots[9] = new Car(9, 11, values[9], this);
		slots[10] = new Car(10, 1, 1, this);
	}

	public final boolean isCurrent() {
		if (Wanderer.getTeam() == this) {
			return true;
		} else {
			return false;
		}
	}

	public final int getNumber() {
		return this.number;
	}

	public final void update(boolean hold, boolean boost) {
		// The seeds 15 and -1 are beaten by any real row. If every car is special, the seed itself
		// is left in extremePos.
		if (this.mode == 2) {
			this.extremePos = 15;
		}

		if (this.mode == 4) {
			this.extremePos = -1;
		}

		if (!hold) {
			// The cursor is incremented before use, so the first update after construction moves
			// slot 1. From 10 it wraps to 0.
			this.cursor++;

			if (this.cursor > 10) {
				this.cursor = 0;
			}

			this.slots[this.cursor].enqueueMove(boost);
		}

		if (MatchScreen.state == 2) {
            // Ring 1 re-sends its pressing defender when its cursor reaches slot 10.
            if (this.number == 1 && this.cursor == 10) {
            	if (AiController.isAwayInPossession())
            		AiController.unfreezeAway();
            	AiController.sendNearestDefender();
            }
			AiController.planMove(number);
        }

		for (int i = 0; i < 11; i++) {
			this.slots[i].update();
			if (!this.slots[i].isSpecialType()) {
				if (this.mode == 2 && this.extremePos > this.slots[i].getCellY()) {
					this.extremePos = this.slots[i].getCellY();
				}

				if (this.mode == 4 && this.extremePos < this.slots[i].getCellY()) {
					this.extremePos = this.slots[i].getCellY();
				}
			}
		}

	}

	public final int getGoals() {
		return goals;
	}

	public final void incrementGoals(int points) {
		goals++;
	}

	public final void resetCount() {
		this.goals = 0;
		this.possession = 0;
		this.misses = 0;
	}

	public final int getExtremePos() {
		return this.extremePos;
	}

	public final Car getSlot(int slotNumber) {
		return this.slots[slotNumber];
	}

	public final void activateSlot(int slot) {
		this.slots[slot].attach();
	}

	public final void deactivateSlot(int slot) {
		this.slots[slot].detach();
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * Mode 2 accepts 6 to 8. Any other mode accepts 216 to 218.
	 */
	public final boolean isBonusValue(int value) {
		if (mode == 2) {
			if (value > 5 && value < 9) {
				return true;
			}
		} else {
			if (value > 215 && value < 219) {
				return true;
			}
		}
		return false;
	}

	public final void finishSlots() {
		for (int i = 0; i < 11; i++) {
			slots[i].resume();
		}
	}

	public final boolean allSlotsDone() {
		for (int i = 0; i < 11; i++) {
			// Returns false on the first slot that is not engaged. It returns true only if all
			// eleven slots are engaged.
			if (!slots[i].isEngaged()) {
				return false;
			}
		}
		return true;
	}

	public final void incrementPossession() {
		this.possession++;
	}

	public final int getPossession() {
		return this.possession;
	}


	public final void incrementMisses() {
		this.misses++;
	}

	public final int getMisses() {
		return this.misses;
	}
	public final void incrementResets() {
		this.resets++;
	}

	public final int getResets() {
		return this.resets;
	}
	public final void stopSlots() {
		// Stops steering from slot 10 down to slot 0.
		for (int i = 10; i >= 0; i--) {
			slots[i].stopSteering();
		}
	}
}
