import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public final class PetSimulation implements Runnable
{

	static {
		String[] moodNames =  {"Yeehaw!", "Howdy Partner!", "Zzzzz..."};
		String[] statePaths = {"/states/maddog", "/states/normal", "/states/bored" };
	}

	/**
	 * Variables
	 */
	private int tickMillis = 30000; //1/2 minute

	public volatile boolean paused = false;
	private volatile Thread simThread = null;

	// simulation stats
	private int age = 0;
	private int strength = 100000;
	private int boredom = 200000;
	public int reputation = 0;
	private int marksmanship = 100000;
	private int wanted = 0;
	public int money = 250;


	private int strengthIncrement = 0;
	private int boredomIncrement = 0;
	private int reputationIncrement = 0;
	private int marksmanshipIncrement = 0;
	private int wantedIncrement = 0;

	//unix time since created
	private long born = 0L;
	//unix time last simulation occurred sim
	private long lastSim = 0L;

	private int[] itemCounts = new int[40];
	private boolean asleep = false;


	/**
	 * Constructor
	 */
	public PetSimulation() {
		super();
		// store current time as birth day
		born = System.currentTimeMillis();
		int mlsDay = 24*60*60*1000;

		// init increments
		boredomIncrement      = 1000000/((mlsDay>>2)/tickMillis);
		reputationIncrement     = 1000000/((mlsDay/3)/tickMillis);
		strengthIncrement = 1000000/((mlsDay>>1)/tickMillis); //tired every half a day
		marksmanshipIncrement   = 1000000/((mlsDay/3)/tickMillis);
		wantedIncrement   = 1000000/((mlsDay>>2)/tickMillis);
		System.out.println("boredomIncrement: " + boredomIncrement);
		System.out.println("reputationIncrement: " + reputationIncrement);
		System.out.println("strengthIncrement: " + strengthIncrement);
		System.out.println("marksmanshipIncrement: " + marksmanshipIncrement);
		System.out.println("wantedIncrement: " + wantedIncrement);

		// init item store
		for(int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = 0;
		}
	}


	/**
	 * Helper to get the hour
	 * @return the current hour
	 */
	public static int getHour() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Helper to check if it is morning
	 * @return true if the current hour is less than 12
	 */
	public static boolean isMorning() {
		Calendar c = Calendar.getInstance();
		if(c.get(Calendar.HOUR_OF_DAY) < 12) {
			return true;
		}
		return false;
	}

	/**
	 * Helper to get the minute
	 * @return the current minute
	 */
	public static int getMinute() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.MINUTE);
	}

	/**
	 * Helper to get the current month
	 * @return the current month
	 */
	public static int getMonth() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.MONTH)+1;
	}

	/**
	 * Helper to get the current day of the month
	 * @return the current day of the month
	 */
	public static int getDayOfMonth() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH);
	}


	/**
	 * Helper to get the current year
	 * @return the current year
	 */
	public static int getYear() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR);
	}

	/**
	 * Helper to get the current day of the week
	 * @return the current day. 1:sunday - 7: saturday
	 */
	public static int getDayOfWeek() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Helper to get the current day name
	 * @return the current day name
	 */
	public static String getDayName() {
		Calendar c = Calendar.getInstance();
		int dow = c.get(Calendar.DAY_OF_WEEK);
		String ret = "";
		switch(dow) {
			case 1:
				ret = "Sunday";
				break;
			case 2:
				ret = "Monday";
				break;
			case 3:
				ret = "Tuesday";
				break;
			case 4:
				ret = "Wednesday";
				break;
			case 5:
				ret = "Thursday";
				break;
			case 6:
				ret = "Friday";
				break;
			case 7:
				ret = "Saturday";
				break;
		}
		return ret;
	}


	/**
	 * Run the simulation for a single step
	 */
	private void simulateStep() {
		simulate(1, 0L);
	}

	/**
	 * Simulate the passing X number of ticks of time
	 * Statistically calculated state of various aspects of the pet
	 * @param steps number of ticks to simulate
	 * @param startTime long starting time returned by <code>System.currentTimeMillis()</code>
	 */
	private synchronized void simulate(int steps, long startTime) {
		if(GameUtil.debugMode) GameUtil.log("PetSimulation.simulate("+steps+")");

		//find out the time of day
		Calendar c = Calendar.getInstance();
		//take number of steps and run each one, simulating the current time of day so different simulation occurs based on when they may occur
		if(steps>1) {
			c.setTime(new Date(startTime));
			int hour   = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);

			for(int i=0;i<steps;i++) {
				//add the tick time to the clock
				second = second+(tickMillis/1000);
				//adjust minutes and hour
				if(second>=60) {
					second = second - 60;
					minute = minute+1;
				}
				if(minute>=60) {
					minute = minute - 60;
					hour = hour+1;
				}
				if(hour>=24)  hour = 0;
				// full rate from 8:00am to 9:00pm, reduced rate at night
				if(hour < 21 && hour >=	8) {
					boredom      = boredom+boredomIncrement;
					reputation     = reputation-reputationIncrement;
					strength = strength-strengthIncrement;
					marksmanship   = marksmanship-marksmanshipIncrement;
					wanted   = wanted-wantedIncrement;
				} else {
					boredom      = boredom+(boredomIncrement>>1);
					reputation     = reputation-(reputationIncrement>>2);
					strength = strength-(strengthIncrement>>2);
					marksmanship   = marksmanship-(marksmanshipIncrement>>2);
					wanted   = wanted-(wantedIncrement>>2);
				}
			}
		} else {
			if(getHour() < 21 && getHour() >=	8) {
				System.out.println("single simulate");
				boredom      = boredom+boredomIncrement;
				reputation     = reputation-reputationIncrement;
				strength = strength-strengthIncrement;
				marksmanship   = marksmanship-marksmanshipIncrement;
				wanted   = wanted-wantedIncrement;
			} else {
				boredom      = boredom+(boredomIncrement>>1);
				reputation     = reputation-(reputationIncrement>>2);
				strength = strength-(strengthIncrement>>2);
				marksmanship   = marksmanship-(marksmanshipIncrement>>2);
				wanted   = wanted-(wantedIncrement>>2);
			}
		}

		if(boredom > 1000000) boredom = 1000000;
		if(boredom < 0) boredom = 0;
		if(reputation < 0) reputation = 0;
		if(reputation > 1000000) reputation = 1000000;
		if(strength < 0) strength = 0;
		if(strength > 1000000) strength = 1000000;
		if(marksmanship < 0) marksmanship = 0;
		if(marksmanship > 1000000) marksmanship = 1000000;
		if(wanted > 1000000) wanted = 1000000;
		if(wanted < 0) wanted = 0;
		if(money < 0) money = 0;

		checkMood();
	}

	/**
	 * Set the mood of the pet based on stats
	 */
	private void checkMood() {
		Calendar c = Calendar.getInstance();
		if(boredom >= 500000 && reputation <= 300000) {
			System.out.println("set to bored");
			return;
		}
		if(reputation >= 500000 && strength >= 500000 && wanted >= 500000) {
			System.out.println("set to mad dog");
			return;
		}
	}


	/**
	 * Reset the simulation entirely
	 */
	public final void reset() {
		stopSimulation();
		System.out.println("Resetting pet.");
		//initialize values
		age = 0;
		reputation = 0;
		boredom = 400000;
		marksmanship = 200000;
		strength = 300000;
		wanted = 0;
		money = 250;

		asleep = false;

		//update timestamps
		born = System.currentTimeMillis();
		lastSim = System.currentTimeMillis();

		//reset item counts
		for(int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = 0;
		}

		save();

		startSimulation();
	}


	public final synchronized void applyEffect(int victory, boolean won) {

		if (won) {
			strength = strength + (victory*2 * 1000);
			reputation = reputation + (victory*2 * 1000);
			marksmanship = marksmanship + (victory*4 *1000);
		} else {
			strength = strength - (victory * 1000);
			reputation = reputation - (victory * 1000);
			marksmanship = marksmanship - (victory*4 *1000);
		}
		//wanted increases either way
		wanted = wanted + (victory*4 *1000);
		//boredom decreases either way
		boredom = boredom - (victory*3 *1000);
		//keep the stats in range, as a tick does
		strength = Math.max(0, Math.min(strength, 1000000));
		reputation = Math.max(0, Math.min(reputation, 1000000));
		marksmanship = Math.max(0, Math.min(marksmanship, 1000000));
		wanted = Math.max(0, Math.min(wanted, 1000000));
		boredom = Math.max(0, Math.min(boredom, 1000000));
		checkMood();
	}


	public final synchronized void applyRodeoResults(int victory, boolean completedRide) {

		System.out.println("---Rodeo Game sim results---["+victory+", "+completedRide+"]");
		System.out.println("~Before");
		System.out.println("statReputation: "+reputation);
		System.out.println("statStrength: "+strength);
		System.out.println("statWanted: "+wanted);
		System.out.println("statBoredom: "+boredom);
		if (completedRide) {
			reputation = reputation + (victory*4 * 1000);
			strength = strength + (victory * 1000);
		} else {
			reputation = reputation - (victory*4 * 1000);
			strength = strength - (victory * 1000);
		}
		//wanted increases either way
		wanted = wanted + ((victory/2) *1000);
		//boredom decreases either way
		boredom = boredom - ((victory*3) *1000);
		//keep the stats in range, as a tick does
		reputation = Math.max(0, Math.min(reputation, 1000000));
		strength = Math.max(0, Math.min(strength, 1000000));
		wanted = Math.max(0, Math.min(wanted, 1000000));
		boredom = Math.max(0, Math.min(boredom, 1000000));
		System.out.println("~After");
		System.out.println("statReputation: "+reputation);
		System.out.println("statStrength: "+strength);
		System.out.println("statWanted: "+wanted);
		System.out.println("statBoredom: "+boredom);

		checkMood();
	}


	/**
	 * Modify pet traits based on a show appearance
	 * @param amount amount the show appearance affects the stats by
	 * @param won true to raise reputation, false to lower it
	 */
	public final synchronized void applyShowOutcome(int amount, boolean won) {
		if (won) {
			reputation = reputation + (amount*4 * 1000);
		} else {
			reputation = reputation - (amount*4 * 1000);
		}

		boredom = boredom - ((amount/3) *1000);
		wanted = wanted + ((amount*2) *1000);
		//keep the stats in range, as a tick does
		reputation = Math.max(0, Math.min(reputation, 1000000));
		boredom = Math.max(0, Math.min(boredom, 1000000));
		wanted = Math.max(0, Math.min(wanted, 1000000));
		checkMood();
	}


	/**
	 * @return string description of the age
	 */
	public final String getAgeDescription() {
		long lifetime = System.currentTimeMillis() - born;
		long secondsAlive = lifetime/1000;
		long daysAlive = secondsAlive/86400;
		long hoursAlive = (secondsAlive-(daysAlive*24*60*60))/(60*60);
		long minutesAlive = (secondsAlive-(daysAlive*24*60*60)-(hoursAlive*60*60))/60;
		return daysAlive+"d "+hoursAlive+"h "+minutesAlive+"m";
	}

	/**
	 * @param max maximum value with which the current value will be scaled
	 * @return percent scaled to the maximum of the current boredom
	 */
	public final int getBoredomPercent(int max) {
		return (boredom*max)/1000000;
	}

	/**
	 * @param max maximum value with which the current value will be scaled
	 * @return percent scaled to the maximum of the current reputation
	 */
	public final int getReputationPercent(int max) {
		return (reputation*max)/1000000;
	}

	/**
	 * @param max maximum value with which the current value will be scaled
	 * @return percent scaled to the maximum of the current strength
	 */
	public final int getStrengthPercent(int max) {
		return (strength*max)/1000000;
	}

	/**
	 * @param max maximum value with which the current value will be scaled
	 * @return percent scaled to the maximum of the current marksmanship
	 */
	public final int getMarksmanshipPercent(int max) {
		return (marksmanship*max)/1000000;
	}

	/**
	 * @param max maximum value with which the current value will be scaled
	 * @return percent scaled to the maximum of the current wanted
	 */
	public final int getWantedPercent(int max) {
		return (wanted*max)/1000000;
	}

	/**
	 * Increase the boredom by a percent
	 * @param pct percent of total boredom add
	 */
	private void increaseBoredom(int pct) {
		boredom = boredom + ((1000000*pct)/100);
		if(boredom<0) boredom = 0;
		checkMood();
	}

	/**
	 * Increase the strength by a percent
	 * @param pct percent of total strength add
	 */
	private void increaseStrength(int pct) {
		strength = strength + ((1000000*pct)/100);
		if(strength>1000000) strength = 1000000;
		checkMood();
	}


	/**
	 * Increase the marksmanship by a percent
	 * @param pct percent of total marksmanship add
	 */
	private void increaseMarksmanship(int pct) {
		marksmanship = marksmanship + ((1000000*pct)/100);
		if(marksmanship>1000000) marksmanship = 1000000;
		checkMood();
	}


	/**
	 * Increase the reputation by a percent
	 * @param pct percent of total reputation add
	 */
	private void increaseReputation(int pct) {
		reputation = reputation + ((1000000*pct)/100);
		if(reputation>1000000) reputation = 1000000;
		checkMood();
	}

	/**
	 * Increase the wanted by a percent
	 * @param pct percent of total wanted add
	 */
	private void increaseWanted(int pct) {
		wanted = wanted + ((1000000*pct)/100);
		if(wanted>1000000) wanted = 1000000;
		checkMood();
	}

	/**
	 * Put the pet to sleep
	 */
	public final void putToSleep() {
		asleep = true;
		this.save();
		stopSimulation();
	}


	/**
	 * adjust the amount of money the pet has
	 * @param amt amount to add or subtract
	 */
	public final void addMoney(int amt) {
		money = money + amt;
	}

	/**
	 * Buy an item and update money
	 * @param index the item slot
	 * @param cost the cost of the item
	 */
	public final void buyItem(int index, int cost) {
		money = money-cost;
		itemCounts[index] = itemCounts[index]+1;
	}

	/**
	 * @param index item slot id
	 * @return an item count
	 */
	public final int getItemCount(int index) {
		return itemCounts[index];
	}

	/**
	 * Get an item count by item title
	 * @param title item title
	 * @return count of that titled item
	 */
	public final int getItemCountByName(String title) {
		ItemData item = null;
		for(int i = 0; i < itemCounts.length; i++) {
			//if there are any of these in the inventory
			if(itemCounts[i] > 0) {
				item = (ItemData) GameUtil.items.elementAt(i);
				if(item.title.toLowerCase().trim().equals(title.toLowerCase().trim())) {
					return itemCounts[i];
				}
			}
		}
		return 0;
	}

	/**
	 * Set an item count by item title
	 * @param title item title
	 * @param count new count of that titled item
	 */
	public final void setItemCountByName(String title, int count) {
		ItemData item = null;
		for(int i = 0; i < itemCounts.length; i++) {
			//if there are any of these in the inventory
			if(itemCounts[i] > 0) {
				item = (ItemData) GameUtil.items.elementAt(i);
				if(item.title.toLowerCase().trim().equals(title.toLowerCase().trim())) {
					itemCounts[i] = count;
				}
			}
		}
	}




	//function to access owned items they know there are multiple instances, 
	//solely for list construction and access
	/**
	 * @param count the index of the slot searched for
	 * @return ItemData that is at the given index in a list sorted by slot, ordinal.
	 */
	public final ItemData getOwnedItem(int count) {
		int ownedIndex = 0;
		for(int i = 0; i < itemCounts.length; i++) {
			//if there are any of these in the inventory
			if(itemCounts[i] > 0) {
				ownedIndex++; //as we walk through the slots and find filled ones we increment ownedIndex
				if(ownedIndex-1==count) {
					return (ItemData) GameUtil.items.elementAt(i);
				}
			}
		}
		return null;
	}

	/**
	 * @param count the index of the slot searched for
	 * @return int that is at the given index in a list sorted by slot, ordinal.
	 */
	public final int getOwnedItemSlot(int count) {
		int ownedIndex = 0;
		for(int i = 0; i < itemCounts.length; i++) {
			//if there are any of these in the inventory
			if(itemCounts[i] > 0) {
				ownedIndex++; //as we walk through the slots and find filled ones we increment ownedIndex
				if(ownedIndex-1==count) {
					return i;
				}
			}
		}
		return 0;
	}


	/**
	 * @return number of unique item types owned
	 */
	public final int getOwnedItemTypes() {
		int ownedTypes = 0;
		for(int i = 0; i < itemCounts.length; i++) {
			//if there are any of these in the inventory
			if(itemCounts[i] > 0) {
				ownedTypes++;
			}
		}
		return ownedTypes;
	}

	/**
	 * Use an owned item, consuming it if it is locked
	 * @param index position of the item among the owned items
	 * @return remaining count of that item
	 */
	public final int useItem(int index) {

		ItemData item = getOwnedItem(index);
		int slot = getOwnedItemSlot(index);
		if(itemCounts[slot] > 0) {
			if(item.locked) {
				itemCounts[slot] = itemCounts[slot]-1;
				increaseWanted(item.wanted);
				increaseStrength(item.strength);
				increaseMarksmanship(item.marksmanship);
				increaseReputation(item.reputation);
				increaseBoredom(item.boredom);
			}
		}
		checkMood();

		return itemCounts[slot];
	}

	/**
	 * Apply the effect of every item with the given title without consuming it
	 * @param title item title
	 */
	public final void applyItemEffect(String title) {
		ItemData item = null;
		for(int i = 0; i < itemCounts.length; i++) {
			item = (ItemData) GameUtil.items.elementAt(i);
			if(item.title.toLowerCase().trim().equals(title.toLowerCase().trim())) {
				//add all the effect aspects of the matching item
				increaseWanted(item.wanted);
				increaseStrength(item.strength);
				increaseMarksmanship(item.marksmanship);
				increaseReputation(item.reputation);
				increaseBoredom(item.boredom);
				checkMood();
				System.out.println("item effect complete");
			}
		}
	}

	/**
	 * Use an item consume it, remove from inventory
	 * @param title item title
	 * @return int new count of that item or 0 if titled item is not found
	 */
	public final int useItemByName(String title) {
		ItemData item = null;
		for(int i = 0; i < itemCounts.length; i++) {
			//if there are any of these in the inventory
			if(itemCounts[i] > 0) {
				item = (ItemData) GameUtil.items.elementAt(i);
				if(item.title.toLowerCase().trim().equals(title.toLowerCase().trim())) {
					itemCounts[i] = itemCounts[i]-1;
					increaseWanted(item.wanted);
					increaseStrength(item.strength);
					increaseMarksmanship(item.marksmanship);
					increaseReputation(item.reputation);
					increaseBoredom(item.boredom);
					checkMood();
					return itemCounts[i];
				}
			}
		}
		return 0;
	}

	/**
	 * Start the simulator
	 */
	public final void startSimulation() {
		System.out.println("sim started");
		if (simThread == null) {
			simThread = new Thread(this);
			simThread.start();
		}
	}

	/**
	 * Stop the simulator
	 */
	public final void stopSimulation() {
		simThread = null;
	}

	/**
	 * Pause the simulation
	 */
	public final void pause() {
		System.out.println("SIM paused");
		paused = true;
	}

	/**
	 * Resume the simulation
	 */
	public final void resume() {
		System.out.println("SIM resumed");
		paused = false;	
	}

	/**
	 * implementation of <code>Runnable</code> method to perform actual simulation steps during the passage of time
	 */
	public final void run() {
		try {
			Thread thisThread = Thread.currentThread();
			while (simThread == thisThread) {

				if(!paused) {
					lastSim = System.currentTimeMillis();
					simulateStep();
					if(GameUtil.gcEnabled) System.gc();
				}
				try {
					Thread.sleep(tickMillis);
				} catch (InterruptedException ie) {
					//thread has been interrupted
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/*
	* Build a record of the state of the simulation
	*/
	private byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(baos);
		try {
			daos.writeInt(age);
			daos.writeInt(reputation);
			daos.writeInt(boredom);
			daos.writeInt(marksmanship);
			daos.writeInt(strength);
			daos.writeLong(born);
			daos.writeLong(lastSim);
			daos.writeBoolean(asleep);
			daos.writeInt(money);
			for(int i = 0; i < 40; i++) {
				daos.writeInt(itemCounts[i]);
			}
			daos.writeBoolean(GameUtil.isTrainAlertsOn());
			daos.writeInt(wanted);
		} catch(Exception e) {
		}			
		return baos.toByteArray();
	}

	/*
	* Build the state of the simulation from a record
	*/
	private void deserialize(byte[] data) {
		if(data == null) return;
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			age = dis.readInt();
			System.out.println("got age");
			reputation = dis.readInt();
			System.out.println("got rep");
			boredom = dis.readInt();
			System.out.println("got bore");
			marksmanship = dis.readInt();
			System.out.println("got mark");
			strength = dis.readInt();
			System.out.println("got strength");
			born = dis.readLong();
			System.out.println("got born");
			lastSim = dis.readLong();
			System.out.println("got last");
			asleep = dis.readBoolean();
			System.out.println("got asleep");
			money = dis.readInt();
			System.out.println("got money");
			itemCounts = new int[40];
			for(int i = 0; i < 40; i++) {
				itemCounts[i] = dis.readInt();
			}
			GameUtil.setTrainAlerts(dis.readBoolean());
			System.out.println("got train alert: "+GameUtil.isTrainAlertsOn());
			//read last: a record saved before wanted was kept ends here, with the rest loaded
			wanted = dis.readInt();
		} catch(Exception e) {
		}			
		if(GameUtil.debugMode) GameUtil.log(this.toString());
		if(asleep) {
			//if the stored simulation was asleep then move the start date up to balance for the time.
			long sleepTime = System.currentTimeMillis() - lastSim;
			born = born+sleepTime;
			lastSim = lastSim+sleepTime;
			asleep = false;
		}

		//check catch up on any ticks since last update
		long simLast = System.currentTimeMillis() - lastSim;
		if(simLast >= tickMillis) {
			this.simulate((int)(simLast/tickMillis), lastSim);
		}
		lastSim = System.currentTimeMillis();
	}


	/**
	 * Called during startup to retrieve simulation state
	 */
	public final void load() {
		GameUtil.log("PetSimulation.load()");
		try {
			if(RecordStorage.recordExists("simdata")) {
				GameUtil.log("#Record found! Now Loading");
				deserialize(RecordStorage.readRecord("simdata"));
				System.out.println("FIRST RUN: NO");
			} else {
				GameUtil.log("#NO Record found! starting from default");
				System.out.println("FIRST RUN: YES");
				reset();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/*
	* Save the state of the simulator
	*/
	public final void save() {
		if(GameUtil.debugMode) GameUtil.log("PetSimulation.save()");
		try {
			RecordStorage.writeRecord(this.serialize(), "simdata");
			if(GameUtil.debugMode) GameUtil.log("Saving Record");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @return a String representation of the current state of this object
	 */
	public final String toString() {
		return "Age: "+age+"\n"+
					"Reputation: "+reputation+"\n"+
					"Boredom: "+boredom+"\n"+
					"Strength: "+strength+"\n"+
					"Marksmanship: "+marksmanship+"\n"+
					"Wanted: "+wanted+"\n"+
					"Born @ "+born+"\n"+
					"Last Sim @ "+lastSim+"\n"+
					"Money: "+money;
	}

}
