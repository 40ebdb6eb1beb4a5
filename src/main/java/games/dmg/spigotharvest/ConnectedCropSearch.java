package games.dmg.spigotharvest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

/** Breadth-first search over the blocks beside each other at one height. */
public final class ConnectedCropSearch {
    /** North, east, south and west, as x and z steps. */
    private static final int[][] STEPS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};

    private ConnectedCropSearch() {
    }

    /**
     * Returns the start first and nearer positions before farther ones, at most cap of them; only
     * matching positions are searched onward, so the search stops at the edge of the field.
     */
    public static List<BlockPosition> find(BlockPosition start, Predicate<BlockPosition> matches, int cap) {
        List<BlockPosition> found = new ArrayList<>();
        // A cap of zero or less, or a start that does not match, gives an empty list.
        if (cap <= 0 || !matches.test(start)) {
            return found;
        }
        // Positions are marked when queued, not when taken, so none is queued or listed twice.
        Set<BlockPosition> seen = new HashSet<>(List.of(start));
        Queue<BlockPosition> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty() && found.size() < cap) {
            BlockPosition position = queue.remove();
            found.add(position);
            for (int[] step : STEPS) {
                BlockPosition next = new BlockPosition(position.x() + step[0], position.y(), position.z() + step[1]);
                // Adding to seen first means each neighbour is tested once, even where several
                // found positions border it.
                if (seen.add(next) && matches.test(next)) {
                    queue.add(next);
                }
            }
        }
        return found;
    }
}
