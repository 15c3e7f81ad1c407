/*
 * Gives access to the QuestObjectiveList held by an implementing object.
 */
package top.symebex.client.gui;

public interface QuestObjectiveScrollAccess {
    QuestObjectiveList symebex$getObjectiveList();
}
