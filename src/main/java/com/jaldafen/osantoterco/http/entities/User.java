package com.jaldafen.osantoterco.http.entities;

import java.io.Serializable;

/**
 * A user of the messages area, as the server exchanges it and as Persistencia stores it under
 * "usuario".
 */
public class User implements Serializable {

    private int id;
    private String nome;
    private String senha;
    private String cidade;
    private String estado;
    private String pais;
    private String email;
    private String idFacebook;
    private String devotoDe;
    /**
     * Push token of this device, sent to the server by RegistrationIntentService.
     */
    private String token;
    /**
     * PNG bytes of the profile picture; sent only when the profile screen changes it.
     */
    private byte[] foto;

    public User(int id, String nome, String senha, String cidade, String estado, String pais,
                String email, String idFacebook, String devotoDe) {
        this.id = id;
        this.nome = nome;
        this.senha = senha;
        this.cidade = cidade;
        this.estado = estado;
        this.pais = pais;
        this.email = email;
        this.idFacebook = idFacebook;
        this.devotoDe = devotoDe;
    }

    /**
     * For a new account, before the server gives it an id.
     */
    public User(String email, String senha) {
        this.email = email;
        this.senha = senha;
    }

    public int getId() {
        return id;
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

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getEmail() {
        return email;
    }

    public String getIdFacebook() {
        return idFacebook;
    }

    public String getDevotoDe() {
        return devotoDe;
    }

    public void setDevotoDe(String devotoDe) {
        this.devotoDe = devotoDe;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
    }
}
