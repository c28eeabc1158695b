[["1", "بيت العائلة", "https://127.0.0.1:8443/api.com/dormeren/mycima/images/p3.png"], ["2", "أبناء الحي", "https://127.0.0.1:8443/api.com/dormeren/mycima/images/p1.png"]]
