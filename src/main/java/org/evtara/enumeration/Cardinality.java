/*
 * Pairs each relationship cardinality with its left-side and right-side multiplicity notation and
 * a readable description, all fixed in the constant declarations. Getters read these values, and
 * setters replace them on the constant itself.
 */
package org.evtara.enumeration;

public enum Cardinality {
    MANY_TO_MANY("0..*", "0..*", "optional on both sides; many-to-many"),
    ONE_TO_MANY("1", "1..*", "one-to-many"),
    ONE_TO_ONE("1", "1", "one-to-one"),
    ZERO_TO_ONE("0..1", "1", "optional on one side; one-to-one");
    
    /**
     * Set by the constructor from the declaration; for example, ONE_TO_MANY holds "1" here and
     * "1..*" in rightNumericForm.
     */
    private String leftNumericForm;
    private String rightNumericForm;
    private String description;

    /**
     * @return the rightNumericForm
     */
    public String getRightNumericForm() {
        return rightNumericForm;
    }

    /**
     * @param rightNumericForm the rightNumericForm to set
     */
    public void setRightNumericForm(String rightNumericForm) {
        this.rightNumericForm = rightNumericForm;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the leftNumericForm
     */
    public String getLeftNumericForm() {
        return leftNumericForm;
    }

    /**
     * @param leftNumericForm the leftNumericForm to set
     */
    public void setLeftNumericForm(String leftNumericForm) {
        this.leftNumericForm = leftNumericForm;
    }

    /**
     * An enum constructor runs once per constant when the class loads, so these are the starting
     * values; a later setter call changes that constant for every reader in the JVM.
     */
    private Cardinality(String leftNumericForm, String rightNumericForm, String description) {
        this.leftNumericForm = leftNumericForm;
        this.rightNumericForm = rightNumericForm;
        this.description = description;
    }
}
