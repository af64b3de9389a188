/*
 * Lists every user the directory manager returns, and fetchLine turns each one into a line keyed
 * by the User object itself, with its full name and login as the two columns. The fetch hooks do
 * nothing. Deletion always throws UnsupportedOperationException, so a delete action reaching this
 * provider fails.
 */
package com.galtefen.vdp.ui.core.providers.selectors;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.ISelectableViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The data of a user selector: the directory's users, a line showing the full name and the login.
 */
public class UserSelectorProvider extends AbstractViewProvider implements ICollectionViewProvider<Object>, ISelectableViewProvider {

    private static final long serialVersionUID = 1L;

    public UserSelectorProvider(INavigateContext context, CtlAbstractView view) {
        super(context, view);
    }

    public Collection<Object> getObjects() {
        // The users are read again on each call, into a new list of their own.
        return new ArrayList<Object>(VDocManagers.getDirectoryManager().getUsers());
    }

    public ViewModelItem fetchLine(Object key) {
        // The key must be a User, as getObjects supplies; any other object throws
        // ClassCastException.
        User user = (User) key;
        ViewModelItem item = new ViewModelItem(user);
        item.setValue("fullName", user.getFullName());
        item.setValue("login", user.getLogin());
        return item;
    }

    public void beforeFetch() {
        // the users are read at each fetch: nothing to prepare
    }

    public void afterFetch() {
        // nothing was prepared
    }

    protected void delete(List<?> elts) {
        throw new UnsupportedOperationException("Users are not deleted from a selector");
    }
}
