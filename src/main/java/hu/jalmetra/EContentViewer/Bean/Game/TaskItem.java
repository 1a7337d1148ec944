package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * The content of one game task; each game type has its own subclass, stored as JSON.
 */
public abstract class TaskItem {
}
