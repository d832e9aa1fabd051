/*
 * Plain holder for one order header: transaction number, with date, name and telephone kept as
 * strings.
 */
package com.Talrilor.Gramitch.zadmenuorders;

public class list_orders {
    public int transact;
    public String date;
    public String name;
    public  String tel;
    list_orders(int _transact,String _date,String _name,String _tel)
    {

        this.transact= _transact;
        this.date= _date;
        this.name = _name;
        this.tel = _tel;
    }
}
