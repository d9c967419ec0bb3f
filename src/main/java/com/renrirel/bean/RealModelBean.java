/*
 * Holds a scene mode as a display name plus a one-byte mode number. toString prints both fields,
 * and equals treats the mode number alone as the bean's identity.
 */
package com.renrirel.bean;

/****************************************************************/
/**
 * 名称 ：RealModelBean.java
 * 包名 : com.renrirel.bean
 * 描述 :实景模式的实体类
 */
/****************************************************************/
public class RealModelBean {
    
    /****************************************************************/
    /**成员变量*/
    /****************************************************************/
    // 名字
    public String name;
    
    // 模式编号
    public byte modelNumber;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "RealModelBean [name=" + name + ", ModelNumber="
                + modelNumber + "]";
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        
        // Equality rests only on modelNumber: beans with modelNumber 3 and names "Home" and "Away"
        // compare equal, while null or any other type yields false.
        boolean isEqual = false;
        
        if (object != null && (object instanceof RealModelBean)) {
            RealModelBean compareObj = (RealModelBean) object;
            if (compareObj.modelNumber == modelNumber) {
                isEqual = true;
            }
        }

        return isEqual;
    }
}
