public final class ItemData {
    public int     price;
    public String  description;
    public String  title;
    public boolean locked           = false;
    public boolean sold             = false;
    public boolean featured         = false;

    public int     cleanliness      = 0;
    public int     hunger           = 0;
    public int     happiness        = 0;
    public int     energy           = 0;
    public int     health           = 0;

    public ItemData( String title, String desc, int price, boolean locked, boolean sold, boolean featured ) {
        this.title          = title;
        this.description    = desc;
        this.price          = price;
        this.locked         = locked;
        this.sold           = sold;
        this.featured       = featured;
    }

    public final void setStats( int ener, int clean, int hunger, int happy, int health ) {
        this.cleanliness    = clean;
        this.hunger         = hunger;
        this.happiness      = happy;
        this.energy         = ener;
        this.health         = health;
    }
}
