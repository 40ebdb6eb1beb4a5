package games.dmg.spigotharvest;

/** A block's coordinates, kept apart from any world so searches and operations can hold it. */
public record BlockPosition(int x, int y, int z) {
}
