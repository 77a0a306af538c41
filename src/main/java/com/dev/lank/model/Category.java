/*
 * Builds a fixed filter tree. getCategories refills the shared static categories list with three
 * top-level entries labelled from string resources, and each entry's generateChildren adds options
 * by matching labels against those same resources. Every option is made twice, at the same index
 * in parallel lists: a display entry with a localized label in children, childrenTwo or
 * childrenThree, and an entry holding a fixed code such as "fuelon", "AC" or "medium" in the
 * matching checked list. Labels come from MyApplication.getInstance(), which must be available
 * before these calls.
 */
package com.dev.lank.model;

import android.content.Context;

import com.dev.lank.MyApplication;
import com.dev.lank.R;

import java.util.ArrayList;
import java.util.Random;

public class Category {

    /**
     * Static, so it is shared by every instance; only the Context constructor sets it.
     */
    public static Context mContext;
    String catName;
    public String name;
    public ArrayList<Category> children;
    public ArrayList<Category> checkedchildren;
    public ArrayList<Category> childrenTwo;
    public ArrayList<Category> checkedchildrenTwo;
    public ArrayList<Category> childrenThree;
    public ArrayList<Category> checkedchildrenThree;
    /**
     * These selection lists are static and shared; every call to the no-arg or name constructor
     * replaces all three with new empty lists.
     */
    public static ArrayList<String> selection;
    public static ArrayList<String> selectionOne;
    public static ArrayList<String> selectionTwo;

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public Category() {
        checkedchildren = new ArrayList<Category>();
        checkedchildrenTwo = new ArrayList<Category>();
        checkedchildrenThree = new ArrayList<Category>();
        children = new ArrayList<Category>();
        childrenTwo = new ArrayList<Category>();
        childrenThree = new ArrayList<Category>();
        selection = new ArrayList<String>();
        selectionOne = new ArrayList<String>();
        selectionTwo = new ArrayList<String>();
    }

    public Category(String name) {
        this();
        this.name = name;
    }

    /**
     * This constructor does not call this(), so the instance's child lists stay null and the
     * static selection lists are left untouched.
     */
    public Category(Context applicationContext) {
        this.mContext = applicationContext.getApplicationContext();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Scans the whole static list, which at call time holds this entry and those added before it.
     * Traced through getCategories: the fuel entry gets one option in children; the car entry also
     * gets the fuel option, plus four in childrenTwo; the group entry gets the fuel option, the
     * four car options and five in childrenThree.
     */
    private void generateChildren() {
        Random r = new Random();
        Category category = null;
        Category checkedCategory = null;

        for (int i = 0; i < categories.size(); i++) {
            String catName = categories.get(i).toString();
            if (catName.equalsIgnoreCase(MyApplication.getInstance().getString(R.string.filter_by_fuel))) {
                category = new Category(MyApplication.getInstance().getString(R.string.full_to_full));
                checkedCategory = new Category("fuelon");
                children.add(category);
                checkedchildren.add(checkedCategory);
            } else if (catName.equalsIgnoreCase(MyApplication.getInstance().getString(R.string.filter_by_car))) {
                // The index j pairs each display label with its code, so the order here fixes the
                // positions in childrenTwo and checkedchildrenTwo. Doors map to "4" and seats to
                // "5".
                for (int j = 0; j < 4; j++) {
                    if (j == 0) {
                        category = new Category(MyApplication.getInstance().getString(R.string.ac));
                        checkedCategory = new Category("AC");
                    } else if (j == 1) {
                        category = new Category(MyApplication.getInstance().getString(R.string.nac));
                        checkedCategory = new Category("NAC");
                    } else if (j == 2) {
                        category = new Category(MyApplication.getInstance().getString(R.string.four_doors));
                        checkedCategory = new Category("4");
                    } else if (j == 3) {
                        category = new Category(MyApplication.getInstance().getString(R.string.four_seats));
                        checkedCategory = new Category("5");
                    }
                    childrenTwo.add(category);
                    checkedchildrenTwo.add(checkedCategory);
                }
            } else if (catName.equalsIgnoreCase(MyApplication.getInstance().getString(R.string.filter_by_group))) {
                // Same pairing for the five group options, which always go into childrenThree and
                // checkedchildrenThree in this order.
                for (int j = 0; j < 5; j++) {
                    if (j == 0) {
                        category = new Category(MyApplication.getInstance().getString(R.string.medium));
                        checkedCategory = new Category("medium");
                    } else if (j == 1) {
                        category = new Category(MyApplication.getInstance().getString(R.string.large));
                        checkedCategory = new Category("large");
                    } else if (j == 2) {
                        category = new Category(MyApplication.getInstance().getString(R.string.premium));
                        checkedCategory = new Category("premium");
                    } else if (j == 3) {
                        category = new Category(MyApplication.getInstance().getString(R.string.pepple));
                        checkedCategory = new Category("pepple");
                    } else if (j == 4) {
                        category = new Category(MyApplication.getInstance().getString(R.string.suvs));
                        checkedCategory = new Category("suvs");
                    }
                    childrenThree.add(category);
                    checkedchildrenThree.add(checkedCategory);
                }
            }
        }
    }


    /**
     * One shared list; each getCategories call rebuilds it in place.
     */
    public static ArrayList<Category> categories = new ArrayList<Category>();

    public static ArrayList<Category> getCategories() {
        Category category = null;
        // Clearing keeps repeated calls from piling up entries. The same list object is returned
        // every time, so a reference taken earlier sees the rebuilt contents.
        categories.clear();
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                category = new Category(MyApplication.getInstance().getString(R.string.filter_by_fuel));
                categories.add(category);
            } else if (i == 1) {
                category = new Category(MyApplication.getInstance().getString(R.string.filter_by_car));
                categories.add(category);
            } else if (i == 2) {
                category = new Category(MyApplication.getInstance().getString(R.string.filter_by_group));
                categories.add(category);
            }
            // Called after the add, so the new entry is already in categories when
            // generateChildren scans it.
            category.generateChildren();
        }
        return categories;
    }

    /**
     * Rebuilds the whole tree on every call, then matches the exact, case-sensitive localized
     * label. Returns null when no label matches.
     */
    public static Category get(String name) {
        for (Category category : getCategories()) {
            if (category.name.equals(name)) {
                return category;
            }
        }

        return null;
    }
}
