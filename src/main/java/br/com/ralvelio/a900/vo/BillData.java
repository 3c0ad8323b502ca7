/*
 * Holds one bill's figures: a base value in the field named amout, then interest, fine, discount
 * and a total, all as long, plus the typeable line, an int due date and optional beneficiary
 * details. The object is filled through one of two constructors and can be changed afterwards
 * through setters. It implements Serializable, so all nine fields travel together under Java
 * serialization.
 */
package br.com.ralvelio.a900.vo;

import java.io.Serializable;

public class BillData implements Serializable {

    /**
     * Leaves beneficiaryCpfCnpj and beneficiaryName null; the second constructor is the one that
     * records them.
     */
    public BillData(long amout, long interest, long fine, long discount, long totalAmount, String typeableLine, int dueDate) {
        this.amout = amout;
        this.interest = interest;
        this.fine = fine;
        this.discount = discount;
        this.totalAmount = totalAmount;
        this.typeableLine = typeableLine;
        this.dueDate = dueDate;
    }

    /**
     * Same as the first constructor but also stores the beneficiary document and name.
     */
    public BillData(long amout, long interest, long fine, long discount, long totalAmount, String typeableLine, String beneficiaryCpfCnpj, String beneficiaryName, int dueDate) {
        this.amout = amout;
        this.interest = interest;
        this.fine = fine;
        this.discount = discount;
        this.totalAmount = totalAmount;
        this.typeableLine = typeableLine;
        this.beneficiaryCpfCnpj = beneficiaryCpfCnpj;
        this.beneficiaryName = beneficiaryName;
        this.dueDate = dueDate;
    }

    /**
     * totalAmount is stored as given; nothing here derives it from amout, interest, fine and
     * discount, so the class does not keep the five values consistent with each other.
     */
    private long amout;
    private long interest;
    private long fine;
    private long discount;
    private long totalAmount;
    private String typeableLine;
    /**
     * Stored unchanged as an int; its encoding is whatever the caller passes in.
     */
    private int dueDate;
    private String beneficiaryCpfCnpj;
    private String beneficiaryName;

    public long getAmout() {
        return amout;
    }

    public String getBeneficiaryCpfCnpj() {
        return beneficiaryCpfCnpj;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public long getDiscount() {
        return discount;
    }

    public int getDueDate() {
        return dueDate;
    }

    public long getFine() {
        return fine;
    }

    public long getInterest() {
        return interest;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public String getTypeableLine() {
        return typeableLine;
    }

    public void setAmout(long amout) {
        this.amout = amout;
    }

    public void setBeneficiaryCpfCnpj(String beneficiaryCpfCnpj) {
        this.beneficiaryCpfCnpj = beneficiaryCpfCnpj;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        this.beneficiaryName = beneficiaryName;
    }

    public void setDiscount(long discount) {
        this.discount = discount;
    }

    public void setDueDate(int dueDate) {
        this.dueDate = dueDate;
    }

    public void setFine(long fine) {
        this.fine = fine;
    }

    public void setInterest(long interest) {
        this.interest = interest;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTypeableLine(String typeableLine) {
        this.typeableLine = typeableLine;
    }
}
