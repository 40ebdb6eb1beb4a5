// Stand-in for a Spigot server's boss bar (not the real one): it keeps what it is told, for showing on request.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

final class StandInBossBar implements BossBar {
    final List<Player> players = new ArrayList<>();
    boolean visible = true;
    private String title;
    private double progress = 1.0;

    StandInBossBar(String title) { this.title = title; }

    @Override
    public void addPlayer(Player player) { players.add(player); }

    @Override
    public void setTitle(String text) { title = text; }

    @Override
    public void setProgress(double value) {
        if (value < 0.0 || value > 1.0) throw new IllegalArgumentException("progress must be from 0.0 through 1.0");
        progress = value;
    }

    @Override
    public void setVisible(boolean shown) { visible = shown; }

    @Override
    public void removeAll() { players.clear(); }

    @Override
    public String toString() { return title + " (" + progress + ")"; }
}
