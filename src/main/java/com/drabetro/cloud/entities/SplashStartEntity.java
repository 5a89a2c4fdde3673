/*
 * Holds the startup configuration as a tree of nested static classes. Config carries global
 * settings, transcode data and a list of platform keys, while Display carries layout styles per
 * content kind. Every nested class implements Serializable, which Java serialization needs because
 * the whole tree is written with the outer object; a class added to the tree must do the same or
 * writing fails with NotSerializableException. Each level is a plain reference that stays null
 * until set, so reading a deep value such as
 * getDisplay().getLayout().getModel().getVideo().getKey() needs a null check at every step.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 启动配置（接口 start），也按 "splashdata" 缓存到本地。
 */
public class SplashStartEntity implements Serializable {

    private Config config;
    private Display display;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public static class Config implements Serializable {
        private Global global;
        private Transcode transcode;
        /**
         * appkey is a list rather than a map, so finding one platform's appid means scanning for
         * the entry whose name matches. Nothing prevents two entries from having the same name.
         */
        private List<Appkey> appkey;

        public Global getGlobal() {
            return global;
        }

        public void setGlobal(Global global) {
            this.global = global;
        }

        public Transcode getTranscode() {
            return transcode;
        }

        public void setTranscode(Transcode transcode) {
            this.transcode = transcode;
        }

        public List<Appkey> getAppkey() {
            return appkey;
        }

        public void setAppkey(List<Appkey> appkey) {
            this.appkey = appkey;
        }

        public static class Global implements Serializable {
            /**
             * auth_domain wraps each domain in an AuthDomain object with a url field, unlike kit,
             * which holds plain Strings in the order given to setKit.
             */
            private List<AuthDomain> auth_domain;
            private List<String> kit;
            private String logo;

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public List<AuthDomain> getAuth_domain() {
                return auth_domain;
            }

            public void setAuth_domain(List<AuthDomain> auth_domain) {
                this.auth_domain = auth_domain;
            }

            public List<String> getKit() {
                return kit;
            }

            public void setKit(List<String> kit) {
                this.kit = kit;
            }

            /**
             * JS-SDK 信任的域名
             */
            public static class AuthDomain implements Serializable {
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

        public static class Transcode implements Serializable {
            /**
             * version is an int, so an unset transcode version reads 0. Comparing it with another
             * version, for example 3 against 2, is left to callers.
             */
            private int version;

            public int getVersion() {
                return version;
            }

            public void setVersion(int version) {
                this.version = version;
            }
        }

        /**
         * 第三方平台配置：name 为 SinaWeibo、WeixiSession、QQ 等
         */
        public static class Appkey implements Serializable {
            private String name;
            private String appid;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }
        }
    }

    public static class Display implements Serializable {
        /**
         * Display has a single level, layout, so every style lookup goes through getLayout()
         * first.
         */
        private Layout layout;

        public Layout getLayout() {
            return layout;
        }

        public void setLayout(Layout layout) {
            this.layout = layout;
        }

        /**
         * 列表样式：list 为默认列表样式，model 为各类稿件的样式
         */
        public static class Layout implements Serializable {
            private Model model;
            /**
             * The field named list holds a single Style, not a collection.
             */
            private Style list;

            public Model getModel() {
                return model;
            }

            public void setModel(Model model) {
                this.model = model;
            }

            public Style getList() {
                return list;
            }

            public void setList(Style list) {
                this.list = list;
            }

            public static class Model implements Serializable {
                /**
                 * Each kind in Model is its own Style reference, so a kind with no setting stays
                 * null; this class supplies no fallback to another style.
                 */
                private Style gallery;
                private Style link;
                private Style video;
                private Style special;
                private Style live;

                public Style getGallery() {
                    return gallery;
                }

                public void setGallery(Style gallery) {
                    this.gallery = gallery;
                }

                public Style getLink() {
                    return link;
                }

                public void setLink(Style link) {
                    this.link = link;
                }

                public Style getVideo() {
                    return video;
                }

                public void setVideo(Style video) {
                    this.video = video;
                }

                public Style getSpecial() {
                    return special;
                }

                public void setSpecial(Style special) {
                    this.special = special;
                }

                public Style getLive() {
                    return live;
                }

                public void setLive(Style live) {
                    this.live = live;
                }
            }

            /**
             * 样式编号
             */
            public static class Style implements Serializable {
                /**
                 * key is an int, so a Style created without a key reads 0, and callers cannot tell
                 * an unset key from a real key of 0.
                 */
                private int key;

                public int getKey() {
                    return key;
                }

                public void setKey(int key) {
                    this.key = key;
                }
            }
        }
    }

}
