/*
 * Holds one public message with a copy of the sender's profile, in the shape MsgPublicaBanco reads
 * and writes, and can be serialized. Three constructors cover a full row, an id with its
 * rezeiPorVc value, and new text with its user id. Fields a constructor skips stay 0 or null until
 * a setter fills them. Sorting orders instances by msgpbId from highest to lowest.
 */
package com.jaldafen.osantoterco.http.entities;

import java.io.Serializable;

public class MensagemPublica implements Serializable, Comparable<MensagemPublica> {

    private int msgpbId;

    private int tblUsuarioUsuId;

    private int rezeiPorVc;

    private String msgpbData;
    private String msgpbMsg;
    private String cidade;
    private String estado;
    private String devotoDe;
    private String nome;
    private String email;
    private String senha;
    private String pais;

    private int rezei;

    /**
     * rezeiPorVc, rezei and pais are not parameters here and stay 0, 0 and null; MsgPublicaBanco
     * sets them right after construction.
     */
    public MensagemPublica(int msgpbId, String msgpbData, String msgpbMsg, int tblUsuarioUsuId,
                           String nome, String cidade, String estado, String email, String senha, String devotoDe) {
        this.msgpbId = msgpbId;
        this.tblUsuarioUsuId = tblUsuarioUsuId;

        this.msgpbData = msgpbData;
        this.msgpbMsg = msgpbMsg;
        this.cidade = cidade;
        this.devotoDe = devotoDe;
        this.estado = estado;
        this.nome = nome;
        this.senha = senha;
        this.email = email;
    }

    /**
     * Carries only the id and rezeiPorVc, which are the two values
     * MsgPublicaBanco.alteraRezeiPorVc reads; every string field is null.
     */
    public MensagemPublica(int msgpbId, int rezeiPorVc) {
        this.msgpbId = msgpbId;
        this.rezeiPorVc = rezeiPorVc;
    }

    /**
     * Sets only the text and user id; msgpbId stays 0, so passing such an object to altera or
     * alteraRezeiPorVc would target the row with id 0.
     */
    public MensagemPublica(String msg, int idUsuario) {
        this.msgpbMsg = msg;
        this.tblUsuarioUsuId = idUsuario;
    }

    public int getRezeiPorVc() {
        return rezeiPorVc;
    }

    public void setRezeiPorVc(int rezeiPorVc) {
        this.rezeiPorVc = rezeiPorVc;
    }

    public int getMsgpbId() {
        return msgpbId;
    }

    public void setMsgpbId(int msgpbId) {
        this.msgpbId = msgpbId;
    }

    public int getTblUsuarioUsuId() {
        return tblUsuarioUsuId;
    }

    public void setTblUsuarioUsuId(int tblUsuarioUsuId) {
        this.tblUsuarioUsuId = tblUsuarioUsuId;
    }

    public String getMsgpbData() {
        return msgpbData;
    }

    public void setMsgpbData(String msgpbData) {
        this.msgpbData = msgpbData;
    }

    public String getMsgpbMsg() {
        return msgpbMsg;
    }

    public void setMsgpbMsg(String msgpbMsg) {
        this.msgpbMsg = msgpbMsg;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getDevotoDe() {
        return devotoDe;
    }

    public void setDevotoDe(String devotoDe) {
        this.devotoDe = devotoDe;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    /**
     * Returns -1 when this id is larger, so sorting puts the highest msgpbId first: comparing id 5
     * with id 9 returns 1, which places 9 before 5. Comparing with > and < rather than subtracting
     * cannot overflow. Equal ids compare as 0 even when the other fields differ.
     */
    @Override
    public int compareTo(MensagemPublica anotherMessage) {

        if (this.msgpbId > anotherMessage.getMsgpbId()) {
            return -1;
        } else if (this.msgpbId < anotherMessage.getMsgpbId()) {
            return 1;
        }
        return 0;

    }

    public void setRezei(int rezei) {
        this.rezei = rezei;
    }

    public int getRezei() {
        return rezei;
    }
}
