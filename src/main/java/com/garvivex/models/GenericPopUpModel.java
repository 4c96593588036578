/*
 * Describes a generic popup or banner: label and description texts, an optional image, a
 * background, two buttons, a persist value and flags for banner mode and a top close button. The
 * single constructor sets every field but enableTopCloseButton, which stays false until
 * setEnableTopCloseButton runs. The nested ImageModel holds image display settings and is
 * Serializable, so serializable models such as FullpagePopupObject can embed it, although
 * GenericPopUpModel itself does not implement Serializable.
 */
package com.garvivex.models;

import com.garvivex.models.Dashboard.GenericButtonModel;

import java.io.Serializable;

public class GenericPopUpModel {
	
	/**
	 * The empty-string defaults never survive construction, because the constructor always assigns
	 * label and desc from its arguments, so a null argument leaves them null.
	 */
	private String label = "", desc = "";
	/**
	 * A boxed Boolean, so it can be null; unboxing getPersist() into a boolean when it is null
	 * throws NullPointerException.
	 */
	private Boolean persist;
	private boolean isBanner;
	private ImageModel img;
	private String background;
	private boolean enableTopCloseButton;
	
	private GenericButtonModel button_1, button_2;
	
	public GenericPopUpModel(Boolean persist, boolean isBanner, String background, ImageModel img, String label, String desc, GenericButtonModel button_1, GenericButtonModel button_2) {
		this.persist = persist;
		this.isBanner = isBanner;
		this.background = background;
		this.label = label;
		this.desc = desc;	
		this.button_1 = button_1;
		this.button_2 = button_2;
		this.img = img;
	}

	public String getBackground() {
		return background;
	}

	public GenericButtonModel getButton_1() {
		return button_1;
	}

	public GenericButtonModel getButton_2() {
		return button_2;
	}

	public String getDesc() {
		return desc;
	}

	public ImageModel getImg() {
		return img;
	}

	public String getLabel() {
		return label;
	}

	public Boolean getPersist() {
		return persist;
	}

	public boolean isBanner() {
		return isBanner;
	}

	public boolean isEnableTopCloseButton() {
		return enableTopCloseButton;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setBanner(boolean isBanner) {
		this.isBanner = isBanner;
	}

	public void setButton_1(GenericButtonModel button_1) {
		this.button_1 = button_1;
	}

	public void setButton_2(GenericButtonModel button_2) {
		this.button_2 = button_2;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEnableTopCloseButton(boolean enableTopCloseButton) {
		this.enableTopCloseButton = enableTopCloseButton;
	}

	public void setImg(ImageModel img) {
		this.img = img;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPersist(Boolean persist) {
		this.persist = persist;
	}

	/**
	 * Fields keep Java defaults until set: status and is_gif false, max_height 0, url and bg_color
	 * null.
	 */
	public static class ImageModel implements Serializable {
		private boolean status;
		private int max_height;
		private String url;
		private boolean is_gif;
		private String bg_color;
		
		public String getBg_color() {
			return bg_color;
		}
		public int getMax_height() {
			return max_height;
		}
		public boolean getStatus() {
			return status;
		}
		public String getUrl() {
			return url;
		}
		public boolean is_gif() {
			return is_gif;
		}
		
		public void setBg_color(String bg_color) {
			this.bg_color = bg_color;
		}
		public void setIs_gif(boolean is_gif) {
			this.is_gif = is_gif;
		}
		public void setMax_height(int max_height) {
			this.max_height = max_height;
		}
		public void setStatus(boolean status) {
			this.status = status;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		
		
	}

}
