/*
 * Serializable record of a light group: an order number and a name, plus brightness and colour
 * temperature values that start at 0. The order number alone decides equality.
 */
package com.renrirel.bean;

import java.io.Serializable;

/****************************************************************/
/**
 * 名称 ：编组Bean
 * 包名 : com.renrirel.bean
 */
/****************************************************************/
public class TeamBean implements Serializable {
    
    /****************************************************************/
    /**常量*/
    /****************************************************************/
    /** 序列化号*/
    private static final long serialVersionUID = 6115623200226445025L;
    
    /****************************************************************/
    /**成员变量*/
    /****************************************************************/

    /** 编号*/
    public int orderNumber;
    /**
     * Group name; the two-argument constructor sets it, and the default constructor leaves it
     * null.
     */
    public String teamName;
    
    /** 亮度值*/
    public int lightValue = 0;
    /** 色温值*/
    public int colorValue = 0;
    
    
    /****************************************************************/
    /**
     * 默认构造函数
     */
    public TeamBean() {
    }
    /**
     * 构造函数
     * @param orderNumber 编号
     * @param teamName 编组名
     */
    public TeamBean(final int orderNumber, final String teamName) {
        this.orderNumber = orderNumber;
        this.teamName = teamName;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        
        // Only orderNumber is compared, so groups 2 "Kitchen" and 2 "Hall" are equal whatever
        // their names or light values; null or another type yields false.
        boolean isEqual = false;
        
        if (o != null && (o instanceof TeamBean)) {
            TeamBean compareObj = (TeamBean) o;
            if (compareObj.orderNumber == orderNumber) {
                isEqual = true;
            }
        }

        return isEqual;
    }
}
