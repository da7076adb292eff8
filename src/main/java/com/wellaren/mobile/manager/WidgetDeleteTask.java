/*
 * Removes a list of widgets from the Widget table. It first runs one raw parameterized DELETE per
 * widget id, then passes the whole list to the DAO's collection delete.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Widget;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class WidgetDeleteTask implements Callable<Void> {
    private final List<Widget> widgets;
    private DataManager manager;

    WidgetDeleteTask(DataManager dataManager, List<Widget> widgetList) {
        manager = dataManager;
        widgets = widgetList;
    }

    public final Void call() throws SQLException {
        Dao widgetDao = manager.databaseHelper.getWidgetDao();
        Iterator<Widget> iterator = widgets.iterator();
        while (iterator.hasNext()){
            Widget widget = iterator.next();
            // The id is bound to the placeholder as a string parameter rather than concatenated
            // into the SQL text.
            widgetDao.executeRaw("DELETE FROM Widget WHERE WidgetId = ?", String.valueOf(widget.getWidgetId()));
        }
        widgetDao.delete(widgets);
        return null;
    }
}
