[["1", "فارس الرياح", "https://127.0.0.1:8443/api.com/dormeren/mycima/images/p2.png"], ["2", "مغامرات البحر", "https://127.0.0.1:8443/api.com/dormeren/mycima/images/p3.png"]]
