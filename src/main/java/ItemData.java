/**
 * Holds one item's display text, price, and flags for locked, sold and featured, plus five stat
 * values that all start at zero. The constructor sets the text, price and flags, and setStats
 * fills the stats afterwards, taking reputation first even though the fields list it fourth.
 */
public final class ItemData {
    public int     price;
    public String  description;
    public String  title;
    public boolean locked           = false;
    public boolean sold             = false;
    public boolean featured         = false;

    public int     boredom          = 0;
    public int     strength         = 0;
    public int     marksmanship     = 0;
    public int     reputation       = 0;
    public int     wanted           = 0;

    public ItemData( String title, String desc, int price, boolean locked, boolean sold, boolean featured ) {
        this.title          = title;
        this.description    = desc;
        this.price          = price;
        this.locked         = locked;
        this.sold           = sold;
        this.featured       = featured;
    }

    public final void setStats( int reputation, int boredom, int strength, int marksmanship, int wanted ) {
        this.boredom        = boredom;
        this.strength       = strength;
        this.marksmanship   = marksmanship;
        this.reputation     = reputation;
        this.wanted         = wanted;
    }
}
